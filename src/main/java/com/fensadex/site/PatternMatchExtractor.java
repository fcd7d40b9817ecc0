/*
 * Extractor whose host, name, match pattern and cookie text come from XorDecoder at each call;
 * canHandle() decides whether it applies, and getCookie() builds a cookie text around the URL.
 */
package com.fensadex.site;

import static app.crypto.XorDecoder.decode;

import com.fensadex.Extractor;
import com.fensadex.VideoInfo;

import java.util.regex.Pattern;

/**
 * Extractor picked by a pattern on the URL; the page script does the extraction.
 */
public class PatternMatchExtractor implements Extractor {

    @Override
    public boolean canHandle(String host) {
        // A new Pattern is compiled on every call, and find() accepts a match anywhere in host,
        // not only the whole string.
        return Pattern.compile(decode(new byte[] {}, "")).matcher(host).find();
    }

    @Override
    public String getHost() {
        return decode(new byte[] {}, "");
    }

    @Override
    public String getName() {
        return decode(new byte[] {}, "");
    }

    @Override
    public String getCookie(String url) {
        // The cookie text alternates four decoded pieces with three copies of url, in the order
        // the pieces appear.
        return decode(new byte[] {}, "") + url + decode(new byte[] {}, "") + url + decode(new byte[] {}, "") + url + decode(new byte[] {}, "");
    }

    @Override
    public VideoInfo extract(android.webkit.WebView webView, String url, String html) {
        return null;
    }

    @Override
    public boolean requiresCookies() {
        // Callers are told no cookies need collecting before extraction.
        return false;
    }
}
