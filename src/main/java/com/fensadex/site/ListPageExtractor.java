/*
 * Turns a parsed page into a VideoInfo with one VideoFormat. The title, cover image, size and
 * quality come from the page itself, while the playable URLs come from a second page fetched from
 * the link in the last matching section. canHandle, getHost and getName identify the site, and
 * parseDocument does all the work on the Document it is given. A null result means no usable link
 * was found. Because selectFirst returns null when nothing matches, a page that lacks any expected
 * element ends in a NullPointerException rather than a null result.
 */
package com.fensadex.site;

import com.fensadex.AbstractExtractor;
import com.fensadex.VideoFormat;
import com.fensadex.VideoInfo;
import com.fensadex.html.ParserRegistry;
import com.fensadex.net.HttpUtils;
import app.crypto.XorDecoder;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

public class ListPageExtractor extends AbstractExtractor {

    @Override
    public boolean canHandle(String url) {
        // Uses find rather than matches, so the pattern may match anywhere in the URL.
        return Pattern.compile(XorDecoder.decode(new byte[]{}, "")).matcher(url).find();
    }

    @Override
    public String getHost() {
        return XorDecoder.decode(new byte[]{}, "");
    }

    @Override
    public String getName() {
        return XorDecoder.decode(new byte[]{}, "");
    }

    @Override
    protected VideoInfo parseDocument(String sourceUrl, Document document) throws IOException {
        Element content = document.selectFirst(XorDecoder.decode(new byte[]{}, ""));
        String title = document.selectFirst(XorDecoder.decode(new byte[]{}, "")).selectFirst(XorDecoder.decode(new byte[]{}, "")).text();
        String imgURL = content.select(XorDecoder.decode(new byte[]{}, "")).select(XorDecoder.decode(new byte[]{}, "")).first().attr(XorDecoder.decode(new byte[]{}, ""));
        // Size and quality are read by position from the end of the split text: with four tokens,
        // index 2 is the size and index 3 the quality. Fewer than two tokens throws
        // ArrayIndexOutOfBoundsException.
        String[] dataInfo = content.selectFirst(XorDecoder.decode(new byte[]{}, "")).ownText().split(XorDecoder.decode(new byte[]{}, ""));
        String size = dataInfo[dataInfo.length - 2];
        String quality = dataInfo[dataInfo.length - 1];
        Element section = content.select(XorDecoder.decode(new byte[]{}, "")).select(XorDecoder.decode(new byte[]{}, "")).last();
        // The video links are listed on a separate page linked from the last section
        Iterator<Element> contents = HttpUtils.fetchDocument(section.attr(XorDecoder.decode(new byte[]{}, "")), 2)
                .selectFirst(XorDecoder.decode(new byte[]{}, ""))
                .select(XorDecoder.decode(new byte[]{}, "")).select(XorDecoder.decode(new byte[]{}, "")).iterator();
        VideoFormat videoFormat = new VideoFormat();
        ArrayList<String> video = new ArrayList<>();
        while (contents.hasNext()) {
            Element nextContent = contents.next();
            String url = ParserRegistry.parseUrl(nextContent.attr(XorDecoder.decode(new byte[]{}, "")));
            if (HttpUtils.isEmpty(url)) continue;
            video.add(url);
            // At most five URLs are kept. Entries whose parsed URL is empty are skipped and do not
            // count toward the five.
            if (video.size() >= 5) break;
        }
        if (video.isEmpty()) return null;
        VideoInfo videoInfo = new VideoInfo(sourceUrl, title, imgURL);
        videoFormat.setSize(size);
        videoFormat.setQuality(quality);
        videoFormat.setUrls(video.toArray(new String[]{}));
        videoInfo.detailList.add(videoFormat);
        return videoInfo;
    }
}
