/*
 * Makes two POSTs to the same url. Fields selected from the fetched page go into the first, fields
 * selected from its response go into the second, and an attribute of the second response is
 * trimmed and returned.
 */
package com.fensadex.html;

import app.crypto.XorDecoder;

import org.jsoup.Jsoup;
import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.IOException;

public class NestedParser extends BaseParser {
    @Override
    String parseDocument(String url,Document doc) throws IOException {
        Elements head = doc.selectFirst(XorDecoder.decode(new byte[0], "")).select(XorDecoder.decode(new byte[0], ""));
        Connection request = Jsoup.connect(url);
        LinkExtractor.writeHeaders(url, request);
        LinkExtractor.addLinks(head, request);
        Element outer = request.post();
        // A fresh Connection keeps the first round's fields and headers out of the second POST.
        Connection secondRequest = Jsoup.connect(url);
        Elements secondHead = outer.selectFirst(XorDecoder.decode(new byte[0], "")).select(XorDecoder.decode(new byte[0], ""));
        LinkExtractor.writeHeaders(url, secondRequest);
        LinkExtractor.addLinks(secondHead, secondRequest);
        String content1 = secondRequest.post().selectFirst(XorDecoder.decode(new byte[0], "")).attr(XorDecoder.decode(new byte[0], ""));
        // Drops the first 13 and the last 3 characters, so a 20-character value yields
        // substring(13, 17), four characters. A value shorter than 16 characters throws, and parse
        // turns that into null.
        return content1.substring(13, content1.length() - 3);
    }

    @Override
    public boolean accepts(String url) {
        return url.startsWith(XorDecoder.decode(new byte[0], ""));
    }

}
