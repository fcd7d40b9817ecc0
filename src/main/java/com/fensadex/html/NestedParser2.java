package com.fensadex.html;

import app.crypto.XorDecoder;

import java.io.IOException;

/**
 * Requests the page again twice, each time with the previous page's headers
 * and copied attributes, and returns one attribute of the final result.
 */
public class NestedParser2 extends BaseParser {

    @Override
    String parseDocument(String url, f.b.c.h page) throws IOException {
        f.b.e.c_2 elements = page.h(XorDecoder.decode(new byte[]{}, ""))
                .g(XorDecoder.decode(new byte[]{}, ""));

        String html = page.b();
        f.b.a_2 doc = f.b.c_2.a(html);
        LinkExtractor.writeHeaders(html, doc);
        LinkExtractor.addLinks(elements, doc);

        f.b.c.k elem = doc.a();
        elements = elem.g(XorDecoder.decode(new byte[]{}, ""));

        html = elem.b();
        doc = f.b.c_2.a(html);
        LinkExtractor.writeHeaders(html, doc);
        LinkExtractor.addLinks(elements, doc);

        return doc.a()
                .h(XorDecoder.decode(new byte[]{}, ""))
                .h(XorDecoder.decode(new byte[]{}, ""))
                .b(XorDecoder.decode(new byte[]{}, ""));
    }

    @Override
    public boolean accepts(String url) {
        return url.startsWith(XorDecoder.decode(new byte[]{}, ""));
    }
}
