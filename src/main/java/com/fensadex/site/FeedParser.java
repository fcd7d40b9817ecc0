package com.fensadex.site;

import app.crypto.XorDecoder;
import com.fensadex.AbstractExtractor;
import com.fensadex.VideoFormat;
import com.fensadex.VideoInfo;

import f.b.c.h;
import f.b.c.k;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class FeedParser extends AbstractExtractor {
    @Override
    public boolean canHandle(String url) {
        return Pattern.compile(XorDecoder.decode(new byte[]{},"")).matcher(url).find();
    }

    @Override
    public String getHost() {
        return XorDecoder.decode(new byte[]{},"");
    }

    @Override
    public String getName() {
        return XorDecoder.decode(new byte[]{},"");
    }

    @Override
    protected VideoInfo parseDocument(String url, h document) {
        String title = document.g(XorDecoder.decode(new byte[]{},"")).b(XorDecoder.decode(new byte[]{},""))
                .b();
        String cover = document.g(XorDecoder.decode(new byte[]{},"")).b(XorDecoder.decode(new byte[]{},""))
                .a(XorDecoder.decode(new byte[]{},""));
        ArrayList<k> files = document.g(XorDecoder.decode(new byte[]{},""));
        VideoInfo info = new VideoInfo(url, title, cover);
        for(k item: files) {
            VideoFormat format = new VideoFormat();
            url = item.h(XorDecoder.decode(new byte[]{},"")).b(XorDecoder.decode(new byte[]{},""));
            format.setUrls(new String[]{url});
            format.setQuality(item.F());
            format.setSize(item.F());
            info.detailList.add(format);
        }
        return info;
    }
}
