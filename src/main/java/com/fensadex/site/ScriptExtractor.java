/*
 * Follows a chain of three fetches. A link on the page leads to a page holding the player page
 * URL, the player page holds a playlist URL, and the playlist's entries give stream URLs. Title
 * and duration come from the first two boxes, and size and thumbnail come from the page. Every
 * stream URL is resolved against the playlist URL and placed in one VideoFormat. Each URL also
 * gets a header value made of a decoded prefix plus the playlist URL. parseDocument returns null
 * when the playlist has no entries.
 */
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
        Elements boxes = doc.selectFirst(XorDecoder.decode(new byte[] {}, "")).select(XorDecoder.decode(new byte[] {}, ""));
        // boxes must hold at least two elements, since get(1) throws IndexOutOfBoundsException
        // otherwise.
        String title = boxes.get(0).select(XorDecoder.decode(new byte[] {}, "")).text();
        String duration = boxes.get(1).selectFirst(XorDecoder.decode(new byte[] {}, "")).selectFirst(XorDecoder.decode(new byte[] {}, "")).text();
        String size = doc.selectFirst(XorDecoder.decode(new byte[] {}, "")).selectFirst(XorDecoder.decode(new byte[] {}, "")).select(XorDecoder.decode(new byte[] {}, "")).text();
        String thumbnailUrl = doc.selectFirst(XorDecoder.decode(new byte[] {}, "")).select(XorDecoder.decode(new byte[] {}, "")).attr(XorDecoder.decode(new byte[] {}, ""));
        // The page's link is resolved against the page URL before fetching. The attribute read
        // from the fetched page is used as the player page URL as it stands, unlike the playlist
        // URL, which is resolved.
        String playerPageUrl = HttpUtils.fetchDocument(HttpUtils.resolveUrl(url, doc.selectFirst(XorDecoder.decode(new byte[] {}, "")).select(XorDecoder.decode(new byte[] {}, "")).attr(XorDecoder.decode(new byte[] {}, ""))), 2)
                .select(XorDecoder.decode(new byte[] {}, "")).attr(XorDecoder.decode(new byte[] {}, ""));
        Element playerPage = HttpUtils.fetchDocument(playerPageUrl, 2);
        String playlistUrl = playerPage.selectFirst(XorDecoder.decode(new byte[] {}, "")).attr(XorDecoder.decode(new byte[] {}, ""));
        // Resolving against the player page URL makes a relative playlist link absolute, and the
        // entries below are then resolved against this absolute URL.
        playlistUrl = HttpUtils.resolveUrl(playerPageUrl, playlistUrl);
        Elements entries = HttpUtils.fetchDocument(playlistUrl, 2).select(XorDecoder.decode(new byte[] {}, ""));
        ArrayList<String> urls = new ArrayList<>();
        for (Element entry : entries) {
            urls.add(HttpUtils.resolveUrl(playlistUrl, entry.attr(XorDecoder.decode(new byte[] {}, ""))));
        }
        if(urls.isEmpty()) return null;
        VideoInfo info = new VideoInfo(url, title, thumbnailUrl);
        info.duration = duration;
        VideoFormat format = new VideoFormat();
        // Drops the first and last characters of the size text, e.g. "(12MB)" becomes "12MB"; text
        // shorter than two characters makes substring throw StringIndexOutOfBoundsException.
        format.setSize(size.substring(1, size.length() - 1));
        format.setUrls(urls.toArray(new String[urls.size()]));
        // Every stream URL gets a header value built from the playlist URL.
        for (String streamUrl : urls) {
            // A fresh list is built for each URL so no two streams share one list object; each
            // list holds a single value.
            ArrayList<String> headerValues = new ArrayList<>();
            headerValues.add(XorDecoder.decode(new byte[] {}, "") + playlistUrl);
            format.addHeader(streamUrl, headerValues);
        }
        info.detailList.add(format);
        return info;
    }
}
