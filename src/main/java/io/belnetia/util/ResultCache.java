/*
 * Holds up to 30 VideoInfo arrays keyed by URL in a static LRU cache, evicting the least recently
 * used entry beyond that.
 */
package io.belnetia.util;

import android.support.v4.util.LruCache;

import com.fensadex.VideoInfo;

public class ResultCache {

    private static LruCache<String, VideoInfo[]> cache = new LruCache(30);

    public static void putEntries(String url, VideoInfo[] entries) {
        cache.put(url, entries);
    }

    public static VideoInfo[] getEntries(String url) {
        return cache.get(url);
    }

    public static void clearCache() {
        cache.evictAll();
    }
}
