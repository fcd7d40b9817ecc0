/*
 * Parses a VideoItem from JSON with Gson, writes it to a Parcel, reads it back through CREATOR and
 * checks each getter on the copy. Passing through both paths shows that the JSON field names, and
 * the order in which fields are written to and read from the Parcel, agree for every checked
 * field, including the numeric viewCount.
 */
package com.fensadex.video;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Parcel;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoItemTest {

    @Test
    public void readsJsonAndSurvivesAParcel() {
        VideoItem item = new Gson().fromJson("{\"videoId\":\"v1\",\"title\":\"Clip\",\"duration\":\"3:05\","
                + "\"publishedAt\":\"2018-01-02\",\"viewCount\":42,\"playAddress\":\"http://127.0.0.1/v1\","
                + "\"thumbnails\":\"http://127.0.0.1/v1.jpg\",\"channelTitle\":\"Chan\","
                + "\"channelAddress\":\"http://127.0.0.1/c\",\"channelThumbnails\":\"http://127.0.0.1/c.jpg\"}", VideoItem.class);
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // Reading starts at the current position, so the parcel is rewound first.
        parcel.setDataPosition(0);
        VideoItem copy = VideoItem.CREATOR.createFromParcel(parcel);
        // The copy has already read every field, so returning the Parcel to the pool here cannot
        // affect it.
        parcel.recycle();

        assertEquals("Clip", copy.getTitle());
        assertEquals("3:05", copy.getDuration());
        assertEquals("2018-01-02", copy.getPublishedAt());
        assertEquals(42, copy.getViewCount());
        assertEquals("http://127.0.0.1/v1", copy.getPlayAddress());
        assertEquals("http://127.0.0.1/v1.jpg", copy.getThumbnails());
        assertEquals("Chan", copy.getChannelTitle());
        assertEquals("http://127.0.0.1/c", copy.getChannelAddress());
        assertEquals("http://127.0.0.1/c.jpg", copy.getChannelThumbnails());
    }
}
