package io.belnetia.util;

import b.c.b.c.a_2;

import com.fensadex.video.VideoItem;

import java.util.List;

class ChannelListType extends a_2<List<VideoItem>> {
    final ChannelFetcher owner;

    ChannelListType(ChannelFetcher owner) {
        this.owner = owner;
    }
}
