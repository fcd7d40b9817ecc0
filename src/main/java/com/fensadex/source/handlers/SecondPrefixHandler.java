/*
 * Claims URLs that begin with a decoded prefix and returns a decoded prefix. The two methods
 * decode their strings separately.
 */
package com.fensadex.source.handlers;

import app.crypto.XorDecoder;
import com.fensadex.source.SourceHandler;

public class SecondPrefixHandler implements SourceHandler {

    @Override
    public boolean matches(String url) {
        return url.startsWith(XorDecoder.decode(new byte[]{},""));
    }

    @Override
    public String getPrefix() {
        return XorDecoder.decode(new byte[]{},"");
    }
}
