package com.fensadex.html;

import app.crypto.XorDecoder;

import java.io.IOException;

public class IndexedParser extends BaseParser {

    @Override
    String parseDocument(String url,f.b.c.h doc) throws IOException {
        f.b.e.c_2 body = doc.h(XorDecoder.decode(new byte[0], "")).g(XorDecoder.decode(new byte[0], ""));
        String newUrl = doc.b();
        f.b.a_2 document = f.b.c_2.a(newUrl);
        ConnectionUtils.setBaseUri(newUrl, document);
        ConnectionUtils.applyElement(body, document);
        String content = document.a().h(XorDecoder.decode(new byte[0], "")).h(XorDecoder.decode(new byte[0], "")).b(XorDecoder.decode(new byte[0], ""));
        return content.substring(content.indexOf(XorDecoder.decode(new byte[0], "")) + 2,content.indexOf(XorDecoder.decode(new byte[0], "")) - 1);
    }

    @Override
    public boolean accepts(String url) {
        return url.startsWith(XorDecoder.decode(new byte[0], ""));
    }
}
