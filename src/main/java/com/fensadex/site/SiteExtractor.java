/*
 * Implements the Extractor contract for URLs that the source handler registry recognizes,
 * reporting host and name through XorDecoder and building a cookie string around the requested
 * URL.
 */
package com.fensadex.site;

import android.webkit.WebView;

import app.crypto.XorDecoder;
import com.fensadex.Extractor;
import com.fensadex.VideoInfo;
import com.fensadex.source.SourceHandlerRegistry;

public class SiteExtractor implements Extractor {

    @Override
    public boolean canHandle(String url) {
        // Acceptance rests entirely on the registry, so any URL with a registered handler is
        // claimed here.
        return SourceHandlerRegistry.findHandler(url) != null;
    }

    @Override
    public String getHost() {
        return XorDecoder.decode(new byte[]{}, "");
    }

    @Override
    public String getName() {
        return XorDecoder.decode(new byte[]{}, "");
    }

    @Override
    public String getCookie(String url) {
        // The URL is spliced in three times between decoded pieces; a null url appears as the text
        // null through string concatenation.
        return XorDecoder.decode(new byte[]{}, "") +
                url + XorDecoder.decode(new byte[]{}, "") +
                url + XorDecoder.decode(new byte[]{}, "") +
                url + XorDecoder.decode(new byte[]{}, "");
    }

    @Override
    public VideoInfo extract(WebView webView, String url, String html) {
        return null;
    }

    @Override
    public boolean requiresCookies() {
        // Signals callers to request cookies, which getCookie supplies per URL.
        return true;
    }
}
