package com.fensadex.html;

import app.crypto.XorDecoder;

import java.io.IOException;

public class DirectParser extends BaseParser {
    @Override
    String parseDocument(String url, f.b.c.h doc) throws IOException {
        if (doc.h(XorDecoder.decode(new byte[0], "")) != null) {
            throw new IllegalStateException(XorDecoder.decode(new byte[0], ""));
        } else {
            f.b.e.c_2 body = doc.h(XorDecoder.decode(new byte[0], "")).g(XorDecoder.decode(new byte[0], ""));
            f.b.a_2 document = f.b.c_2.a(url);
            ConnectionUtils.setBaseUri(url, document);
            ConnectionUtils.applyElement(body, document);
            String step = document.a().h(XorDecoder.decode(new byte[0], "")).h(XorDecoder.decode(new byte[0], "")).b(XorDecoder.decode(new byte[0], ""));
            return step;
        }
    }

    @Override
    public boolean accepts(String url) {
        return url.startsWith(XorDecoder.decode(new byte[0], ""));
    }
}
