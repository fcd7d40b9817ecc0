package com.fensadex.site;

import app.crypto.XorDecoder;
import com.fensadex.AbstractExtractor;
import com.fensadex.VideoFormat;
import com.fensadex.VideoInfo;
import com.fensadex.html.LinkExtractor;
import com.fensadex.html.ParserRegistry;
import com.fensadex.net.HttpUtils;

import f.b.c.h;
import f.b.c.k;
import f.b.e.c_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class ChannelParser extends AbstractExtractor {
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
        k element = document.h(XorDecoder.decode(new byte[]{},""));
        String title = document.h(XorDecoder.decode(new byte[]{},"")).h(XorDecoder.decode(new byte[]{},""))
                .F();
        String cover = element.g(XorDecoder.decode(new byte[]{},"")).b(XorDecoder.decode(new byte[]{},"")).first()
                .b(XorDecoder.decode(new byte[]{},""));
        String variant = element.g(XorDecoder.decode(new byte[]{},"")).toString().replaceAll("\n","");
        String quality = HttpUtils.matchGroupByRegex(variant,XorDecoder.decode(new byte[]{},""),1);
        String size = HttpUtils.matchGroupByRegex(variant,XorDecoder.decode(new byte[]{},""),1);
        c_2 cards = element.g(XorDecoder.decode(new byte[]{},""));
        ArrayList<String> urls = new ArrayList<String>();
        if(!cards.isEmpty()) {
            ArrayList<k> elements = HttpUtils.fetchDocument(cards.b(XorDecoder.decode(new byte[]{},"")).last()
                    .b(XorDecoder.decode(new byte[]{},"")),2).h(XorDecoder.decode(new byte[]{},""))
                    .g(XorDecoder.decode(new byte[]{},"")).b(XorDecoder.decode(new byte[]{},""));
            for(k item: elements) {
                String source = ParserRegistry.parseUrl(item.b(XorDecoder.decode(new byte[]{},"")));
                if(HttpUtils.isEmpty(source))
                    continue;
                urls.add(source);
                // keep at most five stream addresses
                if(urls.size() >= 5)
                    break;
            }
        }
        else {
            String link = element.g(XorDecoder.decode(new byte[]{},"")).first().b(XorDecoder.decode(new byte[]{},""));
            ArrayList<String> urlList = LinkExtractor.extractLinks(link);
            if(!urlList.isEmpty())
                urls.addAll(urlList);
        }
        if(urls.isEmpty())
            return null;
        VideoInfo info = new VideoInfo(url,title,cover);
        VideoFormat format = new VideoFormat();
        format.setSize(size);
        format.setQuality(quality);
        format.setUrls(urls.toArray(new String[urls.size()]));
        info.detailList.add(format);
        return info;
    }
}
