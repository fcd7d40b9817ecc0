package com.fensadex.site;

import app.crypto.XorDecoder;
import com.fensadex.AbstractExtractor;
import com.fensadex.VideoFormat;
import com.fensadex.VideoInfo;
import com.fensadex.net.HttpUtils;

import f.b.c.h;
import f.b.c.k;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class PlaylistParser extends AbstractExtractor {
    @Override
    public boolean canHandle(String url) {
        return  Pattern.compile(XorDecoder.decode(new byte[]{},"")).matcher(url).find();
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
    protected VideoInfo parseDocument(String url, h document) throws IOException {
        String cover = document.h(XorDecoder.decode(new byte[]{},""))
                .g(XorDecoder.decode(new byte[]{},""))
                .a(XorDecoder.decode(new byte[]{},""));
        ArrayList<k> mainElement = document.h(XorDecoder.decode(new byte[]{},"")).g(XorDecoder.decode(new byte[]{},""));
        String title = mainElement.get(0).h(XorDecoder.decode(new byte[]{},""))
                .h(XorDecoder.decode(new byte[]{},"")).F();
        String duration = mainElement.get(2).h(XorDecoder.decode(new byte[]{},""))
                .h(XorDecoder.decode(new byte[]{},"")).F();
        k element = document.h(XorDecoder.decode(new byte[]{},"")).h(XorDecoder.decode(new byte[]{},""));
        String size = element.g(XorDecoder.decode(new byte[]{},"")).last().F();
        String pageUrl = element.h(XorDecoder.decode(new byte[]{},"")).b(XorDecoder.decode(new byte[]{},""));
        String secu = HttpUtils.fetchDocument(pageUrl,2).h(XorDecoder.decode(new byte[]{},""))
                .h(XorDecoder.decode(new byte[]{},"")).b(XorDecoder.decode(new byte[]{},""));
        String source = HttpUtils.fetchDocument(secu,2).h(XorDecoder.decode(new byte[]{},""))
                .h(XorDecoder.decode(new byte[]{},"")).b(XorDecoder.decode(new byte[]{},""));
        List<String> header = new ArrayList<String>();
        header.add(XorDecoder.decode(new byte[]{},""));
        header.add(secu);
        VideoInfo info = new VideoInfo(url,title,cover);
        info.duration = duration;
        VideoFormat format = new VideoFormat();
        format.setSize(size);
        format.setUrls(new String[]{source});
        format.addHeader(source,header);
        info.detailList.add(format);
        return info;
    }
}
