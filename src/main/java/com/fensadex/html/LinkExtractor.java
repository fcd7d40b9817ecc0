/*
 * Carries a page's form state over to a new jsoup Connection and uses it to collect links.
 * addLinks turns named elements into form fields, and writeHeaders sets fixed headers plus a few
 * taken from the page URL. extractLinks fetches a page, posts its fields back to its base URI, and
 * keeps the first five non-empty results that ParserRegistry.parseUrl gives for the reply's
 * matches.
 */
package com.fensadex.html;

import app.crypto.XorDecoder;

import com.fensadex.net.HttpUtils;

import okhttp3.HttpUrl;

import org.jsoup.Jsoup;
import org.jsoup.Connection;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Helpers that carry a page's request state over to a new connection, and a
 * fetch that collects up to five resolved links from a page.
 */
public class LinkExtractor {

    /**
     * Each element whose name attribute is non-empty becomes one form field, with a second
     * attribute as its value. Elements without a name are skipped, so unnamed inputs never reach
     * the request.
     */
    public static void addLinks(Elements elements, Connection request) {
        for (Element element : elements) {
            String name = element.attr(XorDecoder.decode(new byte[]{}, ""));
            if (!HttpUtils.isEmpty(name)) {
                request.data(name, element.attr(XorDecoder.decode(new byte[]{}, "")));
            }
        }
    }

    /**
     * Sets ten headers. Most are fixed decoded pairs, and three depend on pageUrl: a value
     * HttpUtils.resolveUrl derives from it, the URL itself and its host.
     */
    public static void writeHeaders(String pageUrl, Connection request) {
        request.header(XorDecoder.decode(new byte[]{}, ""),
                XorDecoder.decode(new byte[]{}, ""));
        request.header(XorDecoder.decode(new byte[]{}, ""),
                XorDecoder.decode(new byte[]{}, ""));
        request.header(XorDecoder.decode(new byte[]{}, ""),
                XorDecoder.decode(new byte[]{}, ""));
        request.header(XorDecoder.decode(new byte[]{}, ""),
                XorDecoder.decode(new byte[]{}, ""));
        request.header(XorDecoder.decode(new byte[]{}, ""),
                XorDecoder.decode(new byte[]{}, ""));
        request.header(XorDecoder.decode(new byte[]{}, ""),
                HttpUtils.resolveUrl(pageUrl, ""));
        request.header(XorDecoder.decode(new byte[]{}, ""), pageUrl);
        // HttpUrl.parse returns null for a URL it cannot parse, so a malformed pageUrl makes
        // host() throw a NullPointerException.
        request.header(XorDecoder.decode(new byte[]{}, ""), HttpUrl.parse(pageUrl).host());
        request.header(XorDecoder.decode(new byte[]{}, ""),
                XorDecoder.decode(new byte[]{}, ""));
        request.header(XorDecoder.decode(new byte[]{}, ""),
                XorDecoder.decode(new byte[]{}, ""));
    }

    public static ArrayList<String> extractLinks(String url) throws IOException {
        ArrayList<String> out = new ArrayList<>();
        Element page = HttpUtils.fetchDocument(url, 2);
        String pageUrl = page.baseUri();
        // The POST goes to the fetched page's base URI, which may differ from the url passed in.
        Connection request = Jsoup.connect(pageUrl);

        Elements sourceElements = page.selectFirst(XorDecoder.decode(new byte[]{}, ""))
                .select(XorDecoder.decode(new byte[]{}, ""));
        addLinks(sourceElements, request);
        writeHeaders(pageUrl, request);

        Elements candidates = request.post()
                .selectFirst(XorDecoder.decode(new byte[]{}, ""))
                .select(XorDecoder.decode(new byte[]{}, ""))
                .select(XorDecoder.decode(new byte[]{}, ""));
        // Candidates that parseUrl maps to empty are skipped and do not count toward the limit of
        // five. For example, if the first two resolve empty and the next seven resolve, the list
        // holds candidates three to seven.
        for (Element candidate : candidates) {
            String resolved = ParserRegistry.parseUrl(
                    candidate.attr(XorDecoder.decode(new byte[]{}, "")));
            if (HttpUtils.isEmpty(resolved)) {
                continue;
            }
            out.add(resolved);
            if (out.size() >= 5) {
                break;
            }
        }
        return out;
    }
}
