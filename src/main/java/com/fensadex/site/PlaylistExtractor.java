package com.fensadex.site;

import app.crypto.XorDecoder;
import com.fensadex.AbstractExtractor;
import com.fensadex.VideoFormat;
import com.fensadex.VideoInfo;
import com.fensadex.html.LinkExtractor;
import com.fensadex.net.HttpUtils;
import f.b.c.h;
import f.b.c.k;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class PlaylistExtractor extends AbstractExtractor {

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

        k box = doc.h(XorDecoder.decode(new byte[] {}, ""));
        String title = doc.h(XorDecoder.decode(new byte[] {}, "")).h(XorDecoder.decode(new byte[] {}, "")).F();
        String thumbnailUrl = box.h(XorDecoder.decode(new byte[] {}, "")).h(XorDecoder.decode(new byte[] {}, "")).b(XorDecoder.decode(new byte[] {}, ""));
        f.b.e.c_2 stes = box.g(XorDecoder.decode(new byte[] {}, ""));
        String size = null;
        String quality = null;
        ArrayList<String> urls = new ArrayList<>();
        if (!stes.isEmpty()) {
            // The second entry holds the quality and size text.
            String detailText = stes.get(1).toString();
            quality = HttpUtils.matchGroupByRegex(detailText, XorDecoder.decode(new byte[] {}, ""), 1);
            size = HttpUtils.matchGroupByRegex(detailText, XorDecoder.decode(new byte[] {}, ""), 1);
            ArrayList<String> stols = LinkExtractor.extractLinks(box.g(XorDecoder.decode(new byte[] {}, ""))
                            .b(XorDecoder.decode(new byte[] {}, "")).last()
                            .b(XorDecoder.decode(new byte[] {}, "")));
            if (!stols.isEmpty()) {
                urls.addAll(stols);
            }
        }

        if (urls.isEmpty()) return null;
        VideoInfo info = new VideoInfo(url, title, thumbnailUrl);
        VideoFormat df = new VideoFormat();
        df.setSize(size);
        df.setQuality(quality);
        df.setUrls(urls.toArray(new String[urls.size()]));
        info.detailList.add(df);
        return info;
    }

}
