/*
 * Gson type token for List<VideoItem>, letting ChannelFetcher keep the element type when it
 * deserializes; the owner field is only stored.
 */
package io.belnetia.util;

import com.google.gson.reflect.TypeToken;

import com.fensadex.video.VideoItem;

import java.util.List;

class ChannelListType extends TypeToken<List<VideoItem>> {
    final ChannelFetcher owner;

    ChannelListType(ChannelFetcher owner) {
        this.owner = owner;
    }
}
