/*
 * Decides which input belongs to this site with a regular expression, and builds a cookie from the
 * URL. Like the keyword variant, it returns null from extract and does not ask for cookies.
 */
package com.fensadex.site;

import static app.crypto.XorDecoder.decode;

import com.fensadex.Extractor;
import com.fensadex.VideoInfo;

import java.util.regex.Pattern;

/**
 * 通过正则判断网址的提取器
 */
public class PatternSiteExtractor implements Extractor {

    /**
     * @param host
     *                  待检测的字符串
     * @return true 表示交给该提取器处理
     */
    @Override
    public boolean canHandle(String host) {
        // find succeeds on a match anywhere in host, not just a full match; the pattern is
        // compiled again on every call, and a null host throws NullPointerException.
        return Pattern.compile(decode(new byte[] {}, "")).matcher(host).find();
    }

    /**
     * 返回提取器对应的 host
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
        // Four decoded fragments surround three copies of url, concatenated in this order.
        return decode(new byte[] {}, "") + url + decode(new byte[] {}, "") + url + decode(new byte[] {}, "") + url + decode(new byte[] {}, "");
    }


    @Override
    public VideoInfo extract(android.webkit.WebView webView, String url, String html) {
        // Returns null regardless of input.
        return null;
    }


    @Override
    public boolean requiresCookies() {
        return false;
    }
}
