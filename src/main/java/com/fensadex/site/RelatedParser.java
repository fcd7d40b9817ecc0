/*
 * Builds a VideoInfo with a title, cover, duration and one VideoFormat per matching video element.
 * For each element, the link attribute becomes the format's single URL. A decoded regex run over
 * the element's selected markup supplies the size and quality when it matches.
 */
package com.fensadex.site;

import app.crypto.XorDecoder;
import com.fensadex.AbstractExtractor;
import com.fensadex.VideoFormat;
import com.fensadex.VideoInfo;


import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RelatedParser extends AbstractExtractor {

    @Override
    public boolean canHandle(String url) {
        return Pattern.compile(XorDecoder.decode(new byte[]{},"")).matcher(url).find();
    }

    @Override
    public String getHost() {
        return XorDecoder.decode(new byte[]{},"");
    }

    @Override
    public String getName() {
        return XorDecoder.decode(new byte[]{},"");
    }

    @Override
    protected VideoInfo parseDocument(String url, Document document) {
        String title = document.select(XorDecoder.decode(new byte[]{},"")).select(XorDecoder.decode(new byte[]{},""))
                .first().text();
        String cover = document.select(XorDecoder.decode(new byte[]{},"")).select(XorDecoder.decode(new byte[]{},""))
                .attr(XorDecoder.decode(new byte[]{},""));
        // substring(1) drops the first character of the element's own text, so for example "
        // 12:30" becomes "12:30". Empty text would throw.
        String duration = document.selectFirst(XorDecoder.decode(new byte[]{},"")).selectFirst(XorDecoder.decode(new byte[]{},""))
                .ownText().substring(1);
        ArrayList<Element> videos = document.selectFirst(XorDecoder.decode(new byte[]{},"")).select(XorDecoder.decode(new byte[]{},""));
        VideoInfo info = new VideoInfo(url,title,cover);
        info.duration = duration;
        String variant;
        for(Element item: videos) {
            VideoFormat format = new VideoFormat();
            // Reassigning url does not change info, which already holds the page URL.
            url = item.selectFirst(XorDecoder.decode(new byte[]{},"")).attr(XorDecoder.decode(new byte[]{},""));
            variant = item.select(XorDecoder.decode(new byte[]{},"")).toString();
            // Group 1 becomes the size and group 2 the quality. When the regex does not match, the
            // format keeps only its URL.
            Matcher matcher = Pattern.compile(XorDecoder.decode(new byte[]{},"")).matcher(variant);
            format.setUrls(new String[]{url});
            if(matcher.find()) {
                format.setSize(matcher.group(1));
                format.setQuality(matcher.group(2));
            }
            info.detailList.add(format);
        }
        return info;
    }
}
