/*
 * Parser for urls with one decoded prefix. It fetches the page and refuses it if a decoded marker
 * element is present. Otherwise it copies the selected form fields into a POST to the same url and
 * returns an attribute read from the response.
 */
package com.fensadex.html;

import app.crypto.XorDecoder;

import org.jsoup.Jsoup;
import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import java.io.IOException;

public class DirectParser extends BaseParser {
    @Override
    String parseDocument(String url, Document doc) throws IOException {
        if (doc.selectFirst(XorDecoder.decode(new byte[0], "")) != null) {
            // BaseParser.parse catches this, so a marked page ends as a logged null result.
            throw new IllegalStateException(XorDecoder.decode(new byte[0], ""));
        } else {
            // If selectFirst finds nothing, select is called on null and throws, which parse also
            // turns into null.
            Elements body = doc.selectFirst(XorDecoder.decode(new byte[0], "")).select(XorDecoder.decode(new byte[0], ""));
            Connection request = Jsoup.connect(url);
            // Headers and the selected elements are added to the request before post() sends it.
            LinkExtractor.writeHeaders(url, request);
            LinkExtractor.addLinks(body, request);
            String step = request.post().selectFirst(XorDecoder.decode(new byte[0], "")).selectFirst(XorDecoder.decode(new byte[0], "")).attr(XorDecoder.decode(new byte[0], ""));
            return step;
        }
    }

    @Override
    public boolean accepts(String url) {
        return url.startsWith(XorDecoder.decode(new byte[0], ""));
    }
}
