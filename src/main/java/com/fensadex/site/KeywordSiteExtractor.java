/*
 * Routes URLs to this site by checking for two keywords, and supplies a cookie string built around
 * the URL. It parses nothing itself: extract returns null and requiresCookies returns false.
 */
package com.fensadex.site;

import static app.crypto.XorDecoder.decode;

import android.text.TextUtils;

import com.fensadex.Extractor;
import com.fensadex.VideoInfo;

/**
 * 通过关键字判断的提取器
 */
public class KeywordSiteExtractor implements Extractor {

    /**
     * 通过关键字来判断，网址同时包含两个关键字时交给该提取器处理
     * @param host 待检测的字符串
     * @return true 表示交给该提取器处理
     */
    @Override
    public boolean canHandle(String host) {
        // The empty check runs first, so null or "" returns false instead of throwing; lowercasing
        // the host ignores its letter case, and both keywords must be present.
        return !TextUtils.isEmpty(host)
                && host.toLowerCase().contains(decode(new byte[] {}, ""))
                && host.toLowerCase().contains(decode(new byte[] {}, ""));
    }

    /**
     * 返回提取器的host
     */
    @Override
    public String getHost() {
        return decode(new byte[] {}, "");
    }

    /**
     * 返回提取器的名字
     */
    @Override
    public String getName() {
        return decode(new byte[] {}, "");
    }

    @Override
    public String getCookie(String url) {
        // The cookie interleaves four decoded fragments with three copies of the url, in that
        // fixed order.
        return decode(new byte[] {}, "") + url + decode(new byte[] {}, "") + url + decode(new byte[] {}, "") + url + decode(new byte[] {}, "");
    }

    @Override
    public VideoInfo extract(android.webkit.WebView webView, String url, String html) {
        // Always null, whatever the WebView, url or html.
        return null;
    }

    @Override
    public boolean requiresCookies() {
        return false;
    }


}
