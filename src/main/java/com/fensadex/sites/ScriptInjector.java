/*
 * Implements Extractor for one site whose host, name, URL pattern and cookie text all come from
 * XorDecoder at call time; it never requires cookies, and extract always returns null.
 */
package com.fensadex.sites;

import android.text.TextUtils;
import android.webkit.WebView;

import app.crypto.XorDecoder;
import com.fensadex.Extractor;
import com.fensadex.VideoInfo;

import java.util.regex.Pattern;

public class ScriptInjector implements Extractor {

    private Pattern pattern;

    @Override
    public boolean canHandle(String url) {

        // Compiled on the first call and kept for later calls.
        if(pattern == null)
            pattern = Pattern.compile(XorDecoder.decode(new byte[]{}, ""));

        // Null or empty URLs return false before matching; find accepts a match anywhere in the
        // URL.
        return !TextUtils.isEmpty(url) && pattern.matcher(url).find();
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

        return XorDecoder.decode(new byte[]{}, "") + url + XorDecoder.decode(new byte[]{}, "") + url + XorDecoder.decode(new byte[]{}, "");
    }

    @Override
    public boolean requiresCookies() {

        return false;
    }

    @Override
    public VideoInfo extract(final WebView webView, String url, String html) {

        return null;
    }
}
