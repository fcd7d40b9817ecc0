/*
 * Resolves a url to a single string: parse fetches the page with HttpUtils.fetchDocument, passes
 * it to the subclass's parseDocument, logs the outcome with the url's host, and returns the
 * result. Any exception is logged and becomes null, so callers only get a string or null.
 */
package com.fensadex.html;

import app.crypto.XorDecoder;
import com.fensadex.Logs;
import com.fensadex.net.HttpUtils;

import org.jsoup.nodes.Document;

import java.io.IOException;

public abstract class BaseParser implements Parser {
    @Override
    public final String parse(String url) {
        try {
            Document doc = HttpUtils.fetchDocument(url, 2);
            String result = parseDocument(url, doc);
            Logs.getLogger().log(XorDecoder.decode(new byte[0], ""), XorDecoder.decode(new byte[0], ""), Logs.summarize(url));
            return result;
        } catch (Exception e) {
            Logs.getLogger().log(XorDecoder.decode(new byte[0], ""), XorDecoder.decode(new byte[0], ""), Logs.summarize(url));
            Logs.getLogger().logExceptionFor(e,url);
            return null;
        }
    }

    abstract String parseDocument(String url,Document doc) throws IOException;
}
