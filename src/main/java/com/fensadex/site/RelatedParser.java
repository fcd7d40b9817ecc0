package com.fensadex.site;

import app.crypto.XorDecoder;
import com.fensadex.AbstractExtractor;
import com.fensadex.VideoFormat;
import com.fensadex.VideoInfo;

import f.b.c.h;
import f.b.c.k;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RelatedParser extends AbstractExtractor {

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
                .first().F();
        String cover = document.g(XorDecoder.decode(new byte[]{},"")).b(XorDecoder.decode(new byte[]{},""))
                .a(XorDecoder.decode(new byte[]{},""));
        String duration = document.h(XorDecoder.decode(new byte[]{},"")).h(XorDecoder.decode(new byte[]{},""))
                .A().substring(1);
        ArrayList<k> Videos = document.h(XorDecoder.decode(new byte[]{},"")).g(XorDecoder.decode(new byte[]{},""));
        VideoInfo info = new VideoInfo(url,title,cover);
        info.duration = duration;
        String variant;
        for(k item: Videos) {
            VideoFormat format = new VideoFormat();
            url = item.h(XorDecoder.decode(new byte[]{},"")).b(XorDecoder.decode(new byte[]{},""));
            variant = item.g(XorDecoder.decode(new byte[]{},"")).toString();
            Matcher matcher = Pattern.compile(XorDecoder.decode(new byte[]{},"")).matcher(variant);
            format.setUrls(new String[]{url});
            if(matcher.find()) {
                format.setSize(matcher.group(1));
                format.setQuality(matcher.group(2));
            }
            info.detailList.add(format);
        }
        return info;
    }
}
