package com.fensadex.site;

import app.crypto.XorDecoder;
import com.fensadex.AbstractExtractor;
import com.fensadex.VideoFormat;
import com.fensadex.VideoInfo;
import com.fensadex.net.HttpUtils;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class ScriptExtractor extends AbstractExtractor {

    @Override
    public boolean canHandle(String url) {
        Pattern p = Pattern.compile(XorDecoder.decode(new byte[] {}, ""));
        return p.matcher(url).find();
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
        Elements boxs = doc.selectFirst(XorDecoder.decode(new byte[] {}, "")).select(XorDecoder.decode(new byte[] {}, ""));
        String title = boxs.get(0).select(XorDecoder.decode(new byte[] {}, "")).text();
        String duration = boxs.get(1).selectFirst(XorDecoder.decode(new byte[] {}, "")).selectFirst(XorDecoder.decode(new byte[] {}, "")).text();
        String size = doc.selectFirst(XorDecoder.decode(new byte[] {}, "")).selectFirst(XorDecoder.decode(new byte[] {}, "")).select(XorDecoder.decode(new byte[] {}, "")).text();
        String thumbnailUrl = doc.selectFirst(XorDecoder.decode(new byte[] {}, "")).select(XorDecoder.decode(new byte[] {}, "")).attr(XorDecoder.decode(new byte[] {}, ""));
        String playdomurl = HttpUtils.fetchDocument(HttpUtils.resolveUrl(url, doc.selectFirst(XorDecoder.decode(new byte[] {}, "")).select(XorDecoder.decode(new byte[] {}, "")).attr(XorDecoder.decode(new byte[] {}, ""))), 2)
                .select(XorDecoder.decode(new byte[] {}, "")).attr(XorDecoder.decode(new byte[] {}, ""));
        Element pld = HttpUtils.fetchDocument(playdomurl, 2);
        String playlisthash = pld.selectFirst(XorDecoder.decode(new byte[] {}, "")).attr(XorDecoder.decode(new byte[] {}, ""));
        playlisthash = HttpUtils.resolveUrl(playdomurl, playlisthash);
        Elements lis = HttpUtils.fetchDocument(playlisthash, 2).select(XorDecoder.decode(new byte[] {}, ""));
        ArrayList<String> urls = new ArrayList<>();
        for (Element li : lis) {
            urls.add(HttpUtils.resolveUrl(playlisthash, li.attr(XorDecoder.decode(new byte[] {}, ""))));
        }
        if(urls.isEmpty()) return null;
        VideoInfo info = new VideoInfo(url, title, thumbnailUrl);
        info.duration = duration;
        VideoFormat df = new VideoFormat();
        df.setSize(size.substring(1, size.length() - 1));
        df.setUrls(urls.toArray(new String[urls.size()]));
        // Every stream URL gets a header value built from the playlist URL.
        for (String ptcl : urls) {
            ArrayList<String> sas = new ArrayList<>();
            sas.add(XorDecoder.decode(new byte[] {}, "") + playlisthash);
            df.addHeader(ptcl, sas);
        }
        info.detailList.add(df);
        return info;
    }
}
