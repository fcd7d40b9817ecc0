/*
 * Follows a two-step form chain. It posts the page's container fields back to its base URI, then
 * posts the first reply's matched fields to that reply's base URI, and reads an attribute two
 * levels deep in the second reply. Each request gets headers rebuilt by LinkExtractor for its own
 * address. accepts tests a decoded URL prefix.
 */
package com.fensadex.html;

import app.crypto.XorDecoder;

import org.jsoup.Jsoup;
import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.IOException;

/**
 * Requests the page again twice, each time with the previous page's headers
 * and copied attributes, and returns one attribute of the final result.
 */
public class NestedParser2 extends BaseParser {

    @Override
    String parseDocument(String url, Document page) throws IOException {
        Elements elements = page.selectFirst(XorDecoder.decode(new byte[]{}, ""))
                .select(XorDecoder.decode(new byte[]{}, ""));

        String pageUrl = page.baseUri();
        Connection request = Jsoup.connect(pageUrl);
        LinkExtractor.writeHeaders(pageUrl, request);
        LinkExtractor.addLinks(elements, request);

        Element elem = request.post();
        // The first reply is searched as a whole rather than inside a container, so its matches
        // anywhere become the second request's fields.
        elements = elem.select(XorDecoder.decode(new byte[]{}, ""));

        // The second request targets the first reply's base URI, so its headers describe that
        // address and not the original page.
        pageUrl = elem.baseUri();
        request = Jsoup.connect(pageUrl);
        LinkExtractor.writeHeaders(pageUrl, request);
        LinkExtractor.addLinks(elements, request);

        // If either selectFirst level finds nothing, a NullPointerException is thrown.
        return request.post()
                .selectFirst(XorDecoder.decode(new byte[]{}, ""))
                .selectFirst(XorDecoder.decode(new byte[]{}, ""))
                .attr(XorDecoder.decode(new byte[]{}, ""));
    }

    @Override
    public boolean accepts(String url) {
        return url.startsWith(XorDecoder.decode(new byte[]{}, ""));
    }
}
