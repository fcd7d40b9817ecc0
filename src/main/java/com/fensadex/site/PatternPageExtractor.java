package com.fensadex.site;

import com.fensadex.AbstractExtractor;
import com.fensadex.VideoFormat;
import com.fensadex.VideoInfo;
import com.fensadex.html.LinkExtractor;
import com.fensadex.net.HttpUtils;
import app.crypto.XorDecoder;
import f.b.c.h;
import f.b.c.k;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class PatternPageExtractor extends AbstractExtractor {

    @Override
    public boolean canHandle(String url) {
        return Pattern.compile(
            XorDecoder.decode(new byte[]{}, "")
        ).matcher(url).find();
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
    protected VideoInfo parseDocument(String currentURL, h doc) throws IOException {
        k info = doc.h(XorDecoder.decode(new byte[]{}, ""));
        String title = doc.h(XorDecoder.decode(new byte[]{}, "")).h(XorDecoder.decode(new byte[]{}, "")).F();
        String imgURL = info.h(XorDecoder.decode(new byte[]{}, "")).h(XorDecoder.decode(new byte[]{}, "")).b(XorDecoder.decode(new byte[]{}, ""));

        // Size and quality are both taken from the second matching entry
        String details = info.g(XorDecoder.decode(new byte[]{}, "")).get(1).toString();
        String quality = HttpUtils.matchGroupByRegex(details, XorDecoder.decode(new byte[]{}, ""), 1);
        String size = HttpUtils.matchGroupByRegex(details, XorDecoder.decode(new byte[]{}, ""), 1);

        String dataPage = info.g(XorDecoder.decode(new byte[]{}, "")).b(XorDecoder.decode(new byte[]{}, "")).get(1).b(XorDecoder.decode(new byte[]{}, ""));
        ArrayList<String> extractLink = LinkExtractor.extractLinks(dataPage);
        if (extractLink.isEmpty()) return null;
        VideoInfo videoInfo = new VideoInfo(currentURL, title, imgURL);
        VideoFormat videoFormat = new VideoFormat();
        videoFormat.setSize(size);
        videoFormat.setQuality(quality);
        videoFormat.setUrls(extractLink.toArray(new String[]{}));
        videoInfo.detailList.add(videoFormat);
        return videoInfo;
    }
}
