/*
 * Extractor that recognises URLs by a decoded prefix and builds a cookie value around the
 * requested URL, with no fixed host and no extraction result of its own.
 */
package com.fensadex.sites;

import app.crypto.XorDecoder;
import com.fensadex.Extractor;

/**
 * 前缀URL拦截器通用提取器
 */
public class PrefixUrlInterceptor implements Extractor {

    @Override
    public String getName() {
        return XorDecoder.decode(new byte[]{},"");
    }

    @Override
    public String getHost() {
        // No host is given, so matching rests on canHandle.
        return null;
    }

    @Override
    public boolean canHandle(String url) {
        // A null url throws NullPointerException here.
        return url.startsWith(
                XorDecoder.decode(new byte[]{},""));
    }

    @Override
    public String getCookie(String url) {
        // The cookie is the URL wrapped between two separately decoded strings.
        return XorDecoder.decode(new byte[]{},"")
                + url
                + XorDecoder.decode(new byte[]{},"");
    }

    @Override
    public com.fensadex.VideoInfo extract(android.webkit.WebView webView, String url, String html) {
        return null;
    }

    @Override
    public boolean requiresCookies() {
        return true;
    }
}
