/*
 * Checks that a VideoInfo and its list of VideoFormat entries survive two round trips: writing to
 * and reading from an Android Parcel, and Gson parsing followed by re-serialising. sample builds
 * the reference object, and assertSame compares it field by field, including each format's urls
 * array. Each test passes it either the Parcel copy or the parsed JSON. Headers are compared
 * separately because only the Parcel test involves them.
 */
package com.fensadex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import com.google.gson.Gson;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoInfoTest {

    /**
     * The first format has a mime type, a container, two URLs and a header list keyed by one URL;
     * the second has a resolution but no size, mime type or headers, so null fields get checked
     * too.
     */
    private static VideoInfo sample() {
        VideoInfo info = new VideoInfo("http://127.0.0.1/watch/1", "Clip", "http://127.0.0.1/1.jpg");
        info.duration = "3:05";
        info.multiple = true;
        info.detailList.add(new VideoFormat().setQuality("720").setSize("12.5").setMime("video/mp4")
                .setContainer("mp4").setUrls(new String[]{"http://127.0.0.1/a.mp4", "http://127.0.0.1/b.mp4"})
                .addHeader("http://127.0.0.1/a.mp4", Arrays.asList("Referer", "http://127.0.0.1/watch/1")));
        info.detailList.add(new VideoFormat().setQuality("360").setResolution("640x360")
                .setUrls(new String[]{"http://127.0.0.1/c.mp4"}));
        return info;
    }

    /**
     * Compares by value, not identity; toString stands in for the mime type, which has no getter
     * used here.
     */
    private static void assertSame(VideoInfo expected, VideoInfo actual) {
        assertEquals(expected.oriUrl, actual.oriUrl);
        assertEquals(expected.title, actual.title);
        assertEquals(expected.thumbnailUrl, actual.thumbnailUrl);
        assertEquals(expected.duration, actual.duration);
        assertEquals(expected.multiple, actual.multiple);
        assertEquals(expected.detailList.size(), actual.detailList.size());
        for (int i = 0; i < expected.detailList.size(); i++) {
            VideoFormat want = expected.detailList.get(i), got = actual.detailList.get(i);
            assertEquals(want.getQuality(), got.getQuality());
            assertEquals(want.getResolution(), got.getResolution());
            assertEquals(want.getSize(), got.getSize());
            assertEquals(want.toString(), got.toString()); // holds the mime type too
            assertEquals(want.getContainer(), got.getContainer());
            assertArrayEquals(want.getUrls(), got.getUrls());
        }
    }

    @Test
    public void survivesAParcelWithItsFormatsAndHeaders() {
        VideoInfo info = sample();
        // A third format with only a quality checks that a null urls array and absent headers are
        // written and read back without failing.
        info.detailList.add(new VideoFormat().setQuality("240")); // urls never set
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // CREATOR reads from the current position, so without rewinding the read would start past
        // the written data.
        parcel.setDataPosition(0);
        VideoInfo copy = VideoInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertSame(info, copy);
        // The first format's headers come back equal; the second format never had any and gets an
        // empty collection, not null.
        assertEquals(info.detailList.get(0).getHeaders(), copy.detailList.get(0).getHeaders());
        assertTrue(copy.detailList.get(1).getHeaders().isEmpty());
    }

    @Test
    public void readsAndWritesTheJsonTheScriptsHandBack() {
        // The keys match the Java field names that Gson maps by default; the second format omits
        // size, mime and container, which must stay null to equal sample().
        String json = "{\"oriUrl\":\"http://127.0.0.1/watch/1\",\"title\":\"Clip\",\"thumbnailUrl\":\"http://127.0.0.1/1.jpg\","
                + "\"duration\":\"3:05\",\"multiple\":true,\"detailList\":[{\"quality\":\"720\",\"size\":\"12.5\","
                + "\"mime\":\"video/mp4\",\"container\":\"mp4\",\"urls\":[\"http://127.0.0.1/a.mp4\",\"http://127.0.0.1/b.mp4\"]},"
                + "{\"quality\":\"360\",\"resolution\":\"640x360\",\"urls\":[\"http://127.0.0.1/c.mp4\"]}]}";
        Gson gson = new Gson();
        VideoInfo parsed = gson.fromJson(json, VideoInfo.class);
        assertSame(sample(), parsed);
        // Serialising the parsed object and parsing it again must give the same values, so nothing
        // is lost on output.
        assertSame(parsed, gson.fromJson(gson.toJson(parsed), VideoInfo.class));
    }
}
