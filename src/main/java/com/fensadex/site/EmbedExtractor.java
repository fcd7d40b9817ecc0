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

public class EmbedExtractor extends AbstractExtractor {

    @Override
    protected VideoInfo parseDocument(String url, h doc) throws IOException {
        f.b.e.c_2 tableInfoDoms = doc.h(XorDecoder.decode(new byte[] {}, "")).g(XorDecoder.decode(new byte[] {}, ""));
        String duration = null;
        for (k tableInfoDom : tableInfoDoms) {
            if (tableInfoDom.F().contains(XorDecoder.decode(new byte[] {}, ""))) {
                k durationDom = tableInfoDom.h(XorDecoder.decode(new byte[] {}, ""));
                duration = durationDom.F();
            }
        }

        k thumbnailDom = doc.h(XorDecoder.decode(new byte[] {}, ""));
        String thumbnailUrl = thumbnailDom.h(XorDecoder.decode(new byte[] {}, "")).b(XorDecoder.decode(new byte[] {}, ""));
        thumbnailUrl = XorDecoder.decode(new byte[] {}, "") + thumbnailUrl;

        String originalUrl = doc.h(XorDecoder.decode(new byte[] {}, "")).h(XorDecoder.decode(new byte[] {}, "")).b(XorDecoder.decode(new byte[] {}, ""));
        D ld = D.c(originalUrl);
        String wrappedKey = ld.c();
        // The key is the value without its first and last character.
        String vkey = wrappedKey.substring(1, wrappedKey.length() - 1);
        String tokenUrl = HttpUtils.resolveUrl(originalUrl, XorDecoder.decode(new byte[] {}, "") + vkey);
        a_2 tokenRequest = f.b.c_2.a(tokenUrl);
        tokenRequest.header(XorDecoder.decode(new byte[] {}, ""), ld.h());
        tokenRequest.header(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""));
        tokenRequest.a(System.getProperty(XorDecoder.decode(new byte[] {}, "")));
        tokenRequest.a(XorDecoder.decode(new byte[] {}, ""), vkey);

        f.b.e.c_2 scripts = tokenRequest.a().h(XorDecoder.decode(new byte[] {}, "")).g(XorDecoder.decode(new byte[] {}, ""));
        int maxLena = 0;
        String playlisthash = null;
        // Take the attribute from the largest matching selection.
        for (k script : scripts) {
            f.b.e.c_2 cel = script.g(XorDecoder.decode(new byte[] {}, ""));
            if (cel.size() > maxLena) {
                maxLena = cel.size();
                playlisthash = cel.a(XorDecoder.decode(new byte[] {}, ""));
            }
        }

        if (playlisthash != null && playlisthash.contains(XorDecoder.decode(new byte[] {}, ""))) {
            k listd = HttpUtils.fetchDocument(playlisthash, 2);
            VideoInfo info = new VideoInfo(url, vkey, thumbnailUrl);
            info.duration = duration;
            f.b.e.c_2 pols = listd.h(XorDecoder.decode(new byte[] {}, "")).g(XorDecoder.decode(new byte[] {}, ""));
            for (k pol : pols) {
                VideoFormat df = new VideoFormat();
                String quality = pol.h(XorDecoder.decode(new byte[] {}, "")).F().split(" ")[1];

                df.setQuality(quality);
                df.setUrls(new String[] { pol.b(XorDecoder.decode(new byte[] {}, "")) });
                info.detailList.add(df);
            }
            return info;
        }

        return null;
    }
    @Override
    public String getName() {
        return XorDecoder.decode(new byte[] {}, "");
    }

    @Override
    public boolean canHandle(String url) {
        return url.contains(XorDecoder.decode(new byte[] {}, "")) && url.length() > 20;
    }

}
