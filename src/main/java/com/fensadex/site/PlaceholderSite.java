/*
 * Declares an extractor that accepts a non-empty URL only when it contains a decoded marker,
 * returns decoded host and name strings, and needs no cookies. Its cookie string is the URL
 * spliced three times between four decoded pieces. It never yields video details.
 */
package com.fensadex.site;

import android.text.TextUtils;
import android.webkit.WebView;

import app.crypto.XorDecoder;

import com.fensadex.Extractor;
import com.fensadex.VideoInfo;

public class PlaceholderSite implements Extractor {

    @Override
    public boolean canHandle(String videoUrl) {
        return !TextUtils.isEmpty(videoUrl) && (videoUrl.contains(XorDecoder.decode(new byte[] {}, "")));
    }

    @Override
    public String getHost() {
        return XorDecoder.decode(new byte[] {}, "");
    }

    @Override
    public String getName() {
        return XorDecoder.decode(new byte[] {}, "");
    }

    @Override
    public boolean requiresCookies() {
        return false;
    }

    @Override
    public String getCookie(String videoUrl) {
        return XorDecoder.decode(new byte[] {}, "") + videoUrl + XorDecoder.decode(new byte[] {}, "")
                + videoUrl + XorDecoder.decode(new byte[] {}, "") + videoUrl + XorDecoder.decode(new byte[] {}, "");
    }

    @Override
    public VideoInfo extract(WebView webView, String url, String html) {
        // Every URL this class accepts therefore ends with no VideoInfo.
        return null;
    }
}
