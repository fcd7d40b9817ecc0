/*
 * Matches URLs that begin with a decoded prefix. Host, name and prefix text all come from
 * XorDecoder. Cookies are built by splicing the URL between decoded fragments, and extract returns
 * null.
 */
package com.fensadex.site;

import android.text.TextUtils;
import android.webkit.WebView;

import app.crypto.XorDecoder;
import com.fensadex.Extractor;
import com.fensadex.VideoInfo;

public class PrefixExtractor implements Extractor {
    @Override
    public boolean canHandle(String url) {
        // The emptiness check runs first, so a null or empty URL returns false before startsWith
        // is reached.
        return !TextUtils.isEmpty(url) && url.startsWith(XorDecoder.decode(new byte[] {}, ""));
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
    public String getCookie(String url) {
        // The URL appears three times, with a decoded fragment before the first copy, between each
        // pair, and after the last.
        return XorDecoder.decode(new byte[] {}, "") + url + XorDecoder.decode(new byte[] {}, "") + url + XorDecoder.decode(new byte[] {}, "") + url + XorDecoder.decode(new byte[] {}, "");
    }

    @Override
    public boolean requiresCookies() {
        return false;
    }

    @Override
    public VideoInfo extract(WebView webView, String url, String html) {
        return null;
    }
}
