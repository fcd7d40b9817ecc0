/*
 * Resubmits a page's form fields to the page's own address and returns one attribute from the
 * reply, unless the page holds a match for a guard selector. parseDocument checks the guard,
 * gathers the fields under a container match, and hands them to LinkExtractor, which puts headers
 * and form data on a fresh jsoup connection before the POST. accepts picks URLs by a decoded
 * prefix.
 */
package com.fensadex.html;

import app.crypto.XorDecoder;

import org.jsoup.Jsoup;
import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import java.io.IOException;

/**
 * Requests the page again with its headers and copied attributes and returns
 * one attribute of the result; refuses pages that contain a given element.
 */
public class GuardedParser2 extends BaseParser {

    @Override
    String parseDocument(String url, Document page) throws IOException {
        // If any element matches this selector, parsing stops with an IllegalStateException before
        // any request is sent.
        if (page.selectFirst(XorDecoder.decode(new byte[]{}, "")) != null) {
            throw new IllegalStateException(XorDecoder.decode(new byte[]{}, ""));
        }
        // If no container matches, selectFirst returns null and the select call throws a
        // NullPointerException.
        Elements elements = page.selectFirst(XorDecoder.decode(new byte[]{}, ""))
                .select(XorDecoder.decode(new byte[]{}, ""));

        String pageUrl = page.baseUri();
        Connection request = Jsoup.connect(pageUrl);
        LinkExtractor.writeHeaders(pageUrl, request);
        LinkExtractor.addLinks(elements, request);

        // Three nested selectFirst calls walk down the reply to a single element; if any step
        // finds nothing, the next call throws a NullPointerException.
        return request.post()
                .selectFirst(XorDecoder.decode(new byte[]{}, ""))
                .selectFirst(XorDecoder.decode(new byte[]{}, ""))
                .selectFirst(XorDecoder.decode(new byte[]{}, ""))
                .attr(XorDecoder.decode(new byte[]{}, ""));
    }

    @Override
    public boolean accepts(String url) {
        return url.startsWith(XorDecoder.decode(new byte[]{}, ""));
    }
}
