package com.fensadex.site;

import app.crypto.XorDecoder;
import com.fensadex.AbstractExtractor;
import com.fensadex.VideoFormat;
import com.fensadex.VideoInfo;
import com.fensadex.net.HttpUtils;
import d.D;
import f.b.a_2;
import f.b.c.h;
import f.b.c.k;

import java.io.IOException;
import java.util.regex.Pattern;

public class ChannelExtractor extends AbstractExtractor {

    @Override
    public boolean canHandle(String url) {
        return Pattern.compile(XorDecoder.decode(new byte[] {}, "")).matcher(url).find();
    }

    @Override
    public String getHost() {
        return XorDecoder.decode(new byte[] {}, "");
    }

    @Override
    public String getName() {
        return XorDecoder.decode(new byte[] {}, "");
    }

    @Override
    protected VideoInfo parseDocument(String url, h doc) throws IOException {
        String thumbnailUrl = doc.g(XorDecoder.decode(new byte[] {}, "")).b(XorDecoder.decode(new byte[] {}, "")).a(XorDecoder.decode(new byte[] {}, ""));
        f.b.e.c_2 optsdom = doc.g(XorDecoder.decode(new byte[] {}, ""))
                .b(XorDecoder.decode(new byte[] {}, "")).b(XorDecoder.decode(new byte[] {}, ""));
        String title = optsdom.get(0).F();
        String duration = optsdom.get(1).F();
        String optionfml = doc.g(XorDecoder.decode(new byte[] {}, "")).last()
                .g(XorDecoder.decode(new byte[] {}, "")).a(XorDecoder.decode(new byte[] {}, ""));
        optionfml = HttpUtils.resolveUrl(url, optionfml);
        optionfml = HttpUtils.fetchDocument(optionfml, 2).g(XorDecoder.decode(new byte[] {}, "")).a(XorDecoder.decode(new byte[] {}, ""));
        String vsrc = HttpUtils.fetchDocument(optionfml, 2).g(XorDecoder.decode(new byte[] {}, "")).b(XorDecoder.decode(new byte[] {}, "")).toString();
        // Strip line breaks, tabs and spaces before matching.
        vsrc = vsrc.replaceAll("\r\n", "");
        vsrc = vsrc.replaceAll("\t", "");
        vsrc = vsrc.replaceAll(" ", "");
        String url_suffix = HttpUtils.matchGroupByRegex(vsrc, XorDecoder.decode(new byte[] {}, ""), 1);
        String vinfUrl = XorDecoder.decode(new byte[] {}, "") + url_suffix;
        f.b.e.c_2 sources = fetch(optionfml, vinfUrl).g(XorDecoder.decode(new byte[] {}, ""));
        VideoInfo info = new VideoInfo(url, title, thumbnailUrl);
        info.duration = duration;
        for (k source : sources) {
            VideoFormat df = new VideoFormat();
            df.setUrls(new String[] { source.b(XorDecoder.decode(new byte[] {}, "")) });
            df.setQuality(source.h(XorDecoder.decode(new byte[] {}, "")).F());
            df.setContainer(source.h(XorDecoder.decode(new byte[] {}, "")).F());
            df.setSize(source.h(XorDecoder.decode(new byte[] {}, "")).F());
            info.detailList.add(df);
        }
        return info;
    }

    private h fetch(String referUrl, String url) throws IOException {
        a_2 request = f.b.c_2.a(url);
        request.header(XorDecoder.decode(new byte[] {}, ""), referUrl);
        request.header(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""));
        request.header(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""));
        request.header(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""));
        request.header(XorDecoder.decode(new byte[] {}, ""), D.c(referUrl).h());
        request.header(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""));
        return request.get();
    }
}
