/*
 * Sorts VideoFormats whose qualities look like "240p" with ItemOrderComparator and expects them
 * from highest to lowest by number. A plain descending text sort would put "1080p" last, so this
 * order shows the comparator compares the numbers.
 */
package com.fensadex.sites;

import static org.junit.Assert.assertEquals;

import com.fensadex.VideoFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ItemOrderComparatorTest {

    @Test
    public void ordersQualitiesFromHighestToLowestAsNumbers() {
        List<VideoFormat> formats = new ArrayList<>();
        for (String quality : Arrays.asList("240p", "1080p", "480p", "720p", "144p")) {
            formats.add(new VideoFormat().setQuality(quality));
        }
        Collections.sort(formats, new ItemOrderComparator());
        List<String> order = new ArrayList<>();
        for (VideoFormat format : formats) order.add(format.getQuality());
        assertEquals(Arrays.asList("1080p", "720p", "480p", "240p", "144p"), order);
    }
}
