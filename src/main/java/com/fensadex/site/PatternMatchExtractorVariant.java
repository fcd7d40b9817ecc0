package com.fensadex.site;

import static app.crypto.XorDecoder.decode;

import com.fensadex.Extractor;
import com.fensadex.VideoInfo;

import java.util.regex.Pattern;

/**
 * Extractor picked by a pattern on the URL; the page script does the extraction.
 */
public class PatternMatchExtractorVariant implements Extractor {

    @Override
    public boolean canHandle(String host) {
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
    public String getCookie(String u) {
        return decode(new byte[] {}, "") + u + decode(new byte[] {}, "") + u + decode(new byte[] {}, "") + u + decode(new byte[] {}, "");
    }

    @Override
    public VideoInfo extract(android.webkit.WebView view, String u, String videoUrl) {
        return null;
    }

    @Override
    public boolean requiresCookies() {
        return false;
    }
}
