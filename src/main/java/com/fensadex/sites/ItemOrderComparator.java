package com.fensadex.sites;

import com.fensadex.VideoFormat;

import java.util.Comparator;

// Orders formats by quality in descending order
class  ItemOrderComparator implements Comparator<VideoFormat> {
    ItemOrderComparator(RemoteMediaSite outer) {
    }

    @Override
    public int compare(VideoFormat first, VideoFormat second) {
        return second.getQuality().compareTo(first.getQuality());
    }
}
