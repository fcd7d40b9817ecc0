/*
 * Posts the page's selected form fields to the document's base URI, reads an attribute from the
 * response, and returns the text between two decoded markers.
 */
package com.fensadex.html;

import app.crypto.XorDecoder;

import org.jsoup.Jsoup;
import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import java.io.IOException;

public class IndexedParser extends BaseParser {

    @Override
    String parseDocument(String url,Document doc) throws IOException {
        Elements body = doc.selectFirst(XorDecoder.decode(new byte[0], "")).select(XorDecoder.decode(new byte[0], ""));
        String newUrl = doc.baseUri();
        Connection request = Jsoup.connect(newUrl);
        LinkExtractor.writeHeaders(newUrl, request);
        LinkExtractor.addLinks(body, request);
        String content = request.post().selectFirst(XorDecoder.decode(new byte[0], "")).selectFirst(XorDecoder.decode(new byte[0], "")).attr(XorDecoder.decode(new byte[0], ""));
        // Starts 2 characters after the first marker and ends 1 before the second; with markers at
        // index 10 and 30, the result is content.substring(12, 29). A missing marker makes
        // substring throw, and parse returns null.
        return content.substring(content.indexOf(XorDecoder.decode(new byte[0], "")) + 2,content.indexOf(XorDecoder.decode(new byte[0], "")) - 1);
    }

    @Override
    public boolean accepts(String url) {
        return url.startsWith(XorDecoder.decode(new byte[0], ""));
    }
}
