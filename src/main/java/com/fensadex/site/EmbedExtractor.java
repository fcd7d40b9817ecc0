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

public class EmbedExtractor extends AbstractExtractor {

    @Override
    protected VideoInfo parseDocument(String url, Document doc) throws IOException {
        Elements tableInfoDoms = doc.selectFirst(XorDecoder.decode(new byte[] {}, "")).select(XorDecoder.decode(new byte[] {}, ""));
        String duration = null;
        for (Element tableInfoDom : tableInfoDoms) {
            if (tableInfoDom.text().contains(XorDecoder.decode(new byte[] {}, ""))) {
                Element durationDom = tableInfoDom.selectFirst(XorDecoder.decode(new byte[] {}, ""));
                duration = durationDom.text();
            }
        }

        Element thumbnailDom = doc.selectFirst(XorDecoder.decode(new byte[] {}, ""));
        String thumbnailUrl = thumbnailDom.selectFirst(XorDecoder.decode(new byte[] {}, "")).attr(XorDecoder.decode(new byte[] {}, ""));
        thumbnailUrl = XorDecoder.decode(new byte[] {}, "") + thumbnailUrl;

        String originalUrl = doc.selectFirst(XorDecoder.decode(new byte[] {}, "")).selectFirst(XorDecoder.decode(new byte[] {}, "")).attr(XorDecoder.decode(new byte[] {}, ""));
        HttpUrl ld = HttpUrl.parse(originalUrl);
        String wrappedKey = ld.encodedPath();
        // The key is the value without its first and last character.
        String vkey = wrappedKey.substring(1, wrappedKey.length() - 1);
        String tokenUrl = HttpUtils.resolveUrl(originalUrl, XorDecoder.decode(new byte[] {}, "") + vkey);
        Connection tokenRequest = Jsoup.connect(tokenUrl);
        tokenRequest.header(XorDecoder.decode(new byte[] {}, ""), ld.host());
        tokenRequest.header(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""));
        tokenRequest.userAgent(System.getProperty(XorDecoder.decode(new byte[] {}, "")));
        tokenRequest.data(XorDecoder.decode(new byte[] {}, ""), vkey);

        Elements scripts = tokenRequest.post().selectFirst(XorDecoder.decode(new byte[] {}, "")).select(XorDecoder.decode(new byte[] {}, ""));
        int maxLena = 0;
        String playlisthash = null;
        // Take the attribute from the largest matching selection.
        for (Element script : scripts) {
            Elements cel = script.select(XorDecoder.decode(new byte[] {}, ""));
            if (cel.size() > maxLena) {
                maxLena = cel.size();
                playlisthash = cel.attr(XorDecoder.decode(new byte[] {}, ""));
            }
        }

        if (playlisthash != null && playlisthash.contains(XorDecoder.decode(new byte[] {}, ""))) {
            Element listd = HttpUtils.fetchDocument(playlisthash, 2);
            VideoInfo info = new VideoInfo(url, vkey, thumbnailUrl);
            info.duration = duration;
            Elements pols = listd.selectFirst(XorDecoder.decode(new byte[] {}, "")).select(XorDecoder.decode(new byte[] {}, ""));
            for (Element pol : pols) {
                VideoFormat df = new VideoFormat();
                String quality = pol.selectFirst(XorDecoder.decode(new byte[] {}, "")).text().split(" ")[1];

                df.setQuality(quality);
                df.setUrls(new String[] { pol.attr(XorDecoder.decode(new byte[] {}, "")) });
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
