package com.fensadex.site;

import static app.crypto.XorDecoder.decode;

import com.fensadex.AbstractExtractor;
import com.fensadex.VideoFormat;
import com.fensadex.VideoInfo;
import com.fensadex.net.HttpUtils;

import java.io.IOException;

public class HtmlSiteExtractor extends AbstractExtractor {

    @Override
    protected VideoInfo parseDocument(final String u, final f.b.c.h d) throws IOException {
        final String eu = d.h(decode(new byte[] {}, "")).b(decode(new byte[] {}, ""));
        final String c = d.h(decode(new byte[] {}, "")).h(decode(new byte[] {}, "")).b(decode(new byte[] {}, ""));
        final String t = d.h(decode(new byte[] {}, "")).F();
        // 再次请求嵌入页面以取得视频地址
        final String v = HttpUtils.fetchDocument(eu, 2)
                .h(decode(new byte[] {}, "")).b(decode(new byte[] {}, ""));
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
