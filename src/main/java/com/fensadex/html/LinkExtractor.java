package com.fensadex.html;

import app.crypto.XorDecoder;

import com.fensadex.net.HttpUtils;

import d.D;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Helpers that carry a page's request state over to a new connection, and a
 * fetch that collects up to five resolved links from a page.
 */
public class LinkExtractor {

    public static void addLinks(f.b.e.c_2 elements, f.b.a_2 doc) {
        for (f.b.c.k element : elements) {
            String name = element.b(XorDecoder.decode(new byte[]{}, ""));
            if (!HttpUtils.isEmpty(name)) {
                doc.a(name, element.b(XorDecoder.decode(new byte[]{}, "")));
            }
        }
    }

    public static void writeHeaders(String page, f.b.a_2 doc) {
        doc.header(XorDecoder.decode(new byte[]{}, ""),
                XorDecoder.decode(new byte[]{}, ""));
        doc.header(XorDecoder.decode(new byte[]{}, ""),
                XorDecoder.decode(new byte[]{}, ""));
        doc.header(XorDecoder.decode(new byte[]{}, ""),
                XorDecoder.decode(new byte[]{}, ""));
        doc.header(XorDecoder.decode(new byte[]{}, ""),
                XorDecoder.decode(new byte[]{}, ""));
        doc.header(XorDecoder.decode(new byte[]{}, ""),
                XorDecoder.decode(new byte[]{}, ""));
        doc.header(XorDecoder.decode(new byte[]{}, ""),
                HttpUtils.resolveUrl(page, null));
        doc.header(XorDecoder.decode(new byte[]{}, ""), page);
        doc.header(XorDecoder.decode(new byte[]{}, ""), D.c(page).h());
        doc.header(XorDecoder.decode(new byte[]{}, ""),
                XorDecoder.decode(new byte[]{}, ""));
        doc.header(XorDecoder.decode(new byte[]{}, ""),
                XorDecoder.decode(new byte[]{}, ""));
    }

    public static ArrayList<String> extractLinks(String url) throws IOException {
        ArrayList<String> out = new ArrayList<>();
        f.b.c.k page = HttpUtils.fetchDocument(url, 2);
        String html = page.b();
        f.b.a_2 doc = f.b.c_2.a(html);

        f.b.e.c_2 sourceElements = page.h(XorDecoder.decode(new byte[]{}, ""))
                .g(XorDecoder.decode(new byte[]{}, ""));
        addLinks(sourceElements, doc);
        writeHeaders(html, doc);

        f.b.e.c_2 candidates = doc.a()
                .h(XorDecoder.decode(new byte[]{}, ""))
                .g(XorDecoder.decode(new byte[]{}, ""))
                .b(XorDecoder.decode(new byte[]{}, ""));
        for (f.b.c.k candidate : candidates) {
            String resolved = ParserRegistry.parseUrl(
                    candidate.b(XorDecoder.decode(new byte[]{}, "")));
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
