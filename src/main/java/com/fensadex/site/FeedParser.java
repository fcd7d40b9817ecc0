/*
 * Turns a page into a VideoInfo without any further network fetches. The title and cover come from
 * the document. Each matching file element then adds its own VideoFormat holding one link, and its
 * text fills both quality and size. An empty selection gives a VideoInfo with no formats.
 */
package com.fensadex.site;

import app.crypto.XorDecoder;
import com.fensadex.AbstractExtractor;
import com.fensadex.VideoFormat;
import com.fensadex.VideoInfo;


import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class FeedParser extends AbstractExtractor {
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
                .text();
        String cover = document.select(XorDecoder.decode(new byte[]{},"")).select(XorDecoder.decode(new byte[]{},""))
                .attr(XorDecoder.decode(new byte[]{},""));
        ArrayList<Element> files = document.select(XorDecoder.decode(new byte[]{},""));
        VideoInfo info = new VideoInfo(url, title, cover);
        for(Element item: files) {
            VideoFormat format = new VideoFormat();
            // This reassigns the url parameter, but info has already stored the page URL, so only
            // the format gets the file link.
            url = item.selectFirst(XorDecoder.decode(new byte[]{},"")).attr(XorDecoder.decode(new byte[]{},""));
            format.setUrls(new String[]{url});
            // The whole element text serves as both the quality and the size label.
            format.setQuality(item.text());
            format.setSize(item.text());
            info.detailList.add(format);
        }
        return info;
    }
}
