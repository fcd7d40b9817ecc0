package com.fensadex.site;

import static app.crypto.XorDecoder.decode;

import com.fensadex.AbstractExtractor;
import com.fensadex.VideoFormat;
import com.fensadex.VideoInfo;
import com.fensadex.net.HttpUtils;

import org.jsoup.nodes.Document;

import java.io.IOException;

public class HtmlSiteExtractor extends AbstractExtractor {

    @Override
    protected VideoInfo parseDocument(final String u, final Document d) throws IOException {
        final String eu = d.selectFirst(decode(new byte[] {}, "")).attr(decode(new byte[] {}, ""));
        final String c = d.selectFirst(decode(new byte[] {}, "")).selectFirst(decode(new byte[] {}, "")).attr(decode(new byte[] {}, ""));
        final String t = d.selectFirst(decode(new byte[] {}, "")).text();
        // 再次请求嵌入页面以取得视频地址
        final String v = HttpUtils.fetchDocument(eu, 2)
                .selectFirst(decode(new byte[] {}, "")).attr(decode(new byte[] {}, ""));
        final VideoInfo vi = new VideoInfo(u, t, c);
        VideoFormat vf = new VideoFormat();
        vf.setUrls(new String[] {v});
        vi.detailList.add(vf);
        return vi;
    }

    @Override
    public String getHost() {
        return decode(new byte[] {}, "");
    }

    @Override
    public String getName() {
        return decode(new byte[] {}, "");
    }

    @Override
    public boolean canHandle(final String url) {
        return url.contains(decode(new byte[] {}, "")) && url.length() > 20;
    }

}
