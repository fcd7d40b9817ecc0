package com.fensadex.html;

import app.crypto.XorDecoder;

import java.io.IOException;

public class NestedParser extends BaseParser {
    @Override
    String parseDocument(String url,f.b.c.h doc) throws IOException {
        f.b.e.c_2 head = doc.h(XorDecoder.decode(new byte[0], "")).g(XorDecoder.decode(new byte[0], ""));
        f.b.a_2 document = f.b.c_2.a(url);
        ConnectionUtils.setBaseUri(url, document);
        ConnectionUtils.applyElement(head, document);
        f.b.c.k outer = document.a();
        f.b.a_2 document2 = f.b.c_2.a(url);
        f.b.e.c_2 head2 = outer.h(XorDecoder.decode(new byte[0], "")).g(XorDecoder.decode(new byte[0], ""));
        ConnectionUtils.setBaseUri(url, document2);
        ConnectionUtils.applyElement(head2, document2);
        String content1 = document2.a().h(XorDecoder.decode(new byte[0], "")).b(XorDecoder.decode(new byte[0], ""));
        return content1.substring(13, content1.length() - 3);
    }

    @Override
    public boolean accepts(String url) {
        return url.startsWith(XorDecoder.decode(new byte[0], ""));
    }

}
