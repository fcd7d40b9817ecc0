/*
 * Implements the Extractor contract for URLs that contain a decoded marker string, building a
 * cookie around the URL and returning null from both extract and getHost.
 */
package com.fensadex.sites;

import android.webkit.WebView;

import app.crypto.XorDecoder;
import com.fensadex.Extractor;
import com.fensadex.VideoInfo;

/**
 * Site handler matched by an encoded URL marker.
 */
public class MarkerSiteHandler implements Extractor {

    @Override
    public boolean canHandle(String url) {
        // A plain substring test, so the marker matches anywhere in the URL, including its path or
        // query.
        return url.contains(XorDecoder.decode(new byte[]{}, ""));
    }

    @Override
    public VideoInfo extract(WebView webView, String url, String html) {
        return null;
    }

    @Override
    public String getCookie(String url) {
        // The URL is placed between two separately decoded strings, concatenated in that order.
        return XorDecoder.decode(new byte[]{}, "") + url + XorDecoder.decode(new byte[]{}, "");
    }

    @Override
    public String getName() {
        return XorDecoder.decode(new byte[]{}, "");
    }

    @Override
    public String getHost() {
        return null;
    }

    @Override
    public boolean requiresCookies() {
        return true;
    }
}
