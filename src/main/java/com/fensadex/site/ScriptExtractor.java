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
    protected VideoInfo parseDocument(String url, h doc) throws IOException {
        f.b.e.c_2 boxs = doc.h(XorDecoder.decode(new byte[] {}, "")).g(XorDecoder.decode(new byte[] {}, ""));
        String title = boxs.get(0).g(XorDecoder.decode(new byte[] {}, "")).b();
        String duration = boxs.get(1).h(XorDecoder.decode(new byte[] {}, "")).h(XorDecoder.decode(new byte[] {}, "")).F();
        String size = doc.h(XorDecoder.decode(new byte[] {}, "")).h(XorDecoder.decode(new byte[] {}, "")).g(XorDecoder.decode(new byte[] {}, "")).b();
        String thumbnailUrl = doc.h(XorDecoder.decode(new byte[] {}, "")).g(XorDecoder.decode(new byte[] {}, "")).a(XorDecoder.decode(new byte[] {}, ""));
        String playdomurl = HttpUtils.fetchDocument(HttpUtils.resolveUrl(url, doc.h(XorDecoder.decode(new byte[] {}, "")).g(XorDecoder.decode(new byte[] {}, "")).a(XorDecoder.decode(new byte[] {}, ""))), 2)
                .g(XorDecoder.decode(new byte[] {}, "")).a(XorDecoder.decode(new byte[] {}, ""));
        k pld = HttpUtils.fetchDocument(playdomurl, 2);
        String playlisthash = pld.h(XorDecoder.decode(new byte[] {}, "")).b(XorDecoder.decode(new byte[] {}, ""));
        playlisthash = HttpUtils.resolveUrl(playdomurl, playlisthash);
        f.b.e.c_2 lis = HttpUtils.fetchDocument(playlisthash, 2).g(XorDecoder.decode(new byte[] {}, ""));
        ArrayList<String> urls = new ArrayList<>();
        for (k li : lis) {
            urls.add(HttpUtils.resolveUrl(playlisthash, li.b(XorDecoder.decode(new byte[] {}, ""))));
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
