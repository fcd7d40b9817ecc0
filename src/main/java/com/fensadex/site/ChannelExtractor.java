package com.fensadex.site;

import app.crypto.XorDecoder;
import com.fensadex.AbstractExtractor;
import com.fensadex.VideoFormat;
import com.fensadex.VideoInfo;
import com.fensadex.net.HttpUtils;
import okhttp3.HttpUrl;

import org.jsoup.Jsoup;
import org.jsoup.Connection;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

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
    protected VideoInfo parseDocument(String url, Document doc) throws IOException {
        String thumbnailUrl = doc.select(XorDecoder.decode(new byte[] {}, "")).select(XorDecoder.decode(new byte[] {}, "")).attr(XorDecoder.decode(new byte[] {}, ""));
        Elements optsdom = doc.select(XorDecoder.decode(new byte[] {}, ""))
                .select(XorDecoder.decode(new byte[] {}, "")).select(XorDecoder.decode(new byte[] {}, ""));
        String title = optsdom.get(0).text();
        String duration = optsdom.get(1).text();
        String optionfml = doc.select(XorDecoder.decode(new byte[] {}, "")).last()
                .select(XorDecoder.decode(new byte[] {}, "")).attr(XorDecoder.decode(new byte[] {}, ""));
        optionfml = HttpUtils.resolveUrl(url, optionfml);
        optionfml = HttpUtils.fetchDocument(optionfml, 2).select(XorDecoder.decode(new byte[] {}, "")).attr(XorDecoder.decode(new byte[] {}, ""));
        String vsrc = HttpUtils.fetchDocument(optionfml, 2).select(XorDecoder.decode(new byte[] {}, "")).select(XorDecoder.decode(new byte[] {}, "")).toString();
        // Strip line breaks, tabs and spaces before matching.
        vsrc = vsrc.replaceAll("\r?\n", "");
        vsrc = vsrc.replaceAll("\t", "");
        vsrc = vsrc.replaceAll(" ", "");
        String url_suffix = HttpUtils.matchGroupByRegex(vsrc, XorDecoder.decode(new byte[] {}, ""), 1);
        String vinfUrl = XorDecoder.decode(new byte[] {}, "") + url_suffix;
        Elements sources = fetch(optionfml, vinfUrl).select(XorDecoder.decode(new byte[] {}, ""));
        VideoInfo info = new VideoInfo(url, title, thumbnailUrl);
        info.duration = duration;
        for (Element source : sources) {
            VideoFormat df = new VideoFormat();
            df.setUrls(new String[] { source.attr(XorDecoder.decode(new byte[] {}, "")) });
            df.setQuality(source.selectFirst(XorDecoder.decode(new byte[] {}, "")).text());
            df.setContainer(source.selectFirst(XorDecoder.decode(new byte[] {}, "")).text());
            df.setSize(source.selectFirst(XorDecoder.decode(new byte[] {}, "")).text());
            info.detailList.add(df);
        }
        return info;
    }

    private Document fetch(String referUrl, String url) throws IOException {
        Connection request = Jsoup.connect(url);
        request.header(XorDecoder.decode(new byte[] {}, ""), referUrl);
        request.header(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""));
        request.header(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""));
        request.header(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""));
        request.header(XorDecoder.decode(new byte[] {}, ""), HttpUrl.parse(referUrl).host());
        request.header(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""));
        return request.get();
    }
}
