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

        String html = page.baseUri();
        Connection doc = Jsoup.connect(html);
        LinkExtractor.writeHeaders(html, doc);
        LinkExtractor.addLinks(elements, doc);

        Element elem = doc.post();
        elements = elem.select(XorDecoder.decode(new byte[]{}, ""));

        html = elem.baseUri();
        doc = Jsoup.connect(html);
        LinkExtractor.writeHeaders(html, doc);
        LinkExtractor.addLinks(elements, doc);

        return doc.post()
                .selectFirst(XorDecoder.decode(new byte[]{}, ""))
                .selectFirst(XorDecoder.decode(new byte[]{}, ""))
                .attr(XorDecoder.decode(new byte[]{}, ""));
    }

    @Override
    public boolean accepts(String url) {
        return url.startsWith(XorDecoder.decode(new byte[]{}, ""));
    }
}
