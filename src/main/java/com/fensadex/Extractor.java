/*
 * Contract that each site extractor meets: canHandle selects it for a url, and extract returns a
 * VideoInfo.
 */
package com.fensadex;

import android.webkit.WebView;

public interface Extractor {
    VideoInfo extract(WebView webView, String url, String html);

    boolean canHandle(String url);

    String getCookie(String url);

    String getName();

    String getHost();

    boolean requiresCookies();
}
