package com.fensadex.site;

import com.fensadex.AbstractExtractor;
import com.fensadex.VideoFormat;
import com.fensadex.VideoInfo;
import com.fensadex.html.ParserRegistry;
import com.fensadex.net.HttpUtils;
import app.crypto.XorDecoder;
import f.b.c.h;
import f.b.c.k;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

public class ListPageExtractor extends AbstractExtractor {

    @Override
    public boolean canHandle(String url) {
        return Pattern.compile(XorDecoder.decode(new byte[]{}, "")).matcher(url).find();
    }

    @Override
    public String getHost() {
        return XorDecoder.decode(new byte[]{}, "");
    }

    @Override
    public String getName() {
        return XorDecoder.decode(new byte[]{}, "");
    }

    @Override
    protected VideoInfo parseDocument(String sourceUrl, h document) throws IOException {
        k doc = document.h(XorDecoder.decode(new byte[]{}, ""));
        String title = document.h(XorDecoder.decode(new byte[]{}, "")).h(XorDecoder.decode(new byte[]{}, "")).F();
        String imgURL = doc.g(XorDecoder.decode(new byte[]{}, "")).b(XorDecoder.decode(new byte[]{}, "")).first().b(XorDecoder.decode(new byte[]{}, ""));
        String[] dataInfo = doc.h(XorDecoder.decode(new byte[]{}, "")).A().split(XorDecoder.decode(new byte[]{}, ""));
        String size = dataInfo[dataInfo.length - 2];
        String quality = dataInfo[dataInfo.length - 1];
        k section = doc.g(XorDecoder.decode(new byte[]{}, "")).b(XorDecoder.decode(new byte[]{}, "")).last();
        // The video links are listed on a separate page linked from the last section
        Iterator<k> contents = HttpUtils.fetchDocument(section.b(XorDecoder.decode(new byte[]{}, "")), 2)
                .h(XorDecoder.decode(new byte[]{}, ""))
                .g(XorDecoder.decode(new byte[]{}, "")).b(XorDecoder.decode(new byte[]{}, "")).iterator();
        VideoFormat videoFormat = new VideoFormat();
        ArrayList<String> video = new ArrayList<>();
        while (contents.hasNext()) {
            k nextContent = contents.next();
            String url = ParserRegistry.parseUrl(nextContent.b(XorDecoder.decode(new byte[]{}, "")));
            if (HttpUtils.isEmpty(url)) continue;
            video.add(url);
            if (video.size() >= 5) break;
        }
        if (video.isEmpty()) return null;
        VideoInfo videoInfo = new VideoInfo(sourceUrl, title, imgURL);
        videoFormat.setSize(quality);
        videoFormat.setQuality(size);
        videoFormat.setUrls(video.toArray(new String[]{}));
        videoInfo.detailList.add(videoFormat);
        return videoInfo;
    }
}
