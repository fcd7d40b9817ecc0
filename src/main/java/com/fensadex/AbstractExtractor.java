/*
 * Turns a page into a VideoInfo: extract parses the supplied HTML, or fetches the url with Jsoup
 * when none is given, then hands the Document to the subclass's parseDocument. It logs an event
 * carrying the url's host summary and returns the result. Any exception from fetching or parsing
 * is logged through Logs and becomes a null result, so callers only ever see a VideoInfo or null.
 * By default cookies are not required and getCookie returns null.
 */
package com.fensadex;

import android.webkit.WebView;

import app.crypto.XorDecoder;
import com.fensadex.net.HttpUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.io.IOException;

public abstract class AbstractExtractor implements Extractor {

    /**
     * Declared final so every subclass goes through the same fetch, log and catch path; subclasses
     * only supply parseDocument.
     */
    @Override
    public final VideoInfo extract(WebView webView, String url, String html){
        try {
            // without given html the page is fetched from the url
            Document document;
            if(HttpUtils.isEmpty(html)){
                document = Jsoup.connect(url).get(); }
            else {
                    document = Jsoup.parse(html);
                }

            VideoInfo info = parseDocument(url,document);
            if(info != null){
            Logs.getLogger().log(XorDecoder.decode(new byte[0], ""), XorDecoder.decode(new byte[0], ""), Logs.summarize(url));
            }else{
                Logs.getLogger().log(XorDecoder.decode(new byte[0], ""), XorDecoder.decode(new byte[0], ""), Logs.summarize(url));
            }
            return info;
        } catch (Exception e) {
            Logs.getLogger().log(XorDecoder.decode(new byte[0], ""), XorDecoder.decode(new byte[0], ""), Logs.summarize(url));
            Logs.getLogger().logExceptionFor(e,url);
            return null;
        }
    }

    /**
     * May return null when nothing is found; an IOException or runtime error thrown here is caught
     * by extract and turned into null.
     */
    protected abstract VideoInfo parseDocument(String url,Document document) throws IOException;

    @Override
    public boolean requiresCookies() {
        return false;
    }

    @Override
    public String getCookie(String url) {
        return null;
    }

    @Override
    public String getHost() {
        byte[] encoded = new byte[0];
        return XorDecoder.decode(encoded, "");
    }
}
