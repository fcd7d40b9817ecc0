package com.fensadex.sites;

import com.fensadex.VideoFormat;

import java.util.Comparator;

// Orders formats by quality in descending order, a longer number being the higher quality
class  ItemOrderComparator implements Comparator<VideoFormat> {
    @Override
    public int compare(VideoFormat first, VideoFormat second) {
        int byLength = second.getQuality().length() - first.getQuality().length();
        return byLength != 0 ? byLength : second.getQuality().compareTo(first.getQuality());
    }
}
