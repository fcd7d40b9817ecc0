/*
 * Builds a VideoInfo with a single format from one box element on the page. The title comes from
 * the page, and the thumbnail comes from inside the box. Quality and size are taken by regex from
 * the box's second entry, and stream URLs come from LinkExtractor applied to an attribute of the
 * last matching element. parseDocument returns null when the box has fewer than two entries or
 * yields no links, so it never returns a format with an empty URL list.
 */
package com.fensadex.site;

import app.crypto.XorDecoder;
import com.fensadex.AbstractExtractor;
import com.fensadex.VideoFormat;
import com.fensadex.VideoInfo;
import com.fensadex.html.LinkExtractor;
import com.fensadex.net.HttpUtils;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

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
    protected VideoInfo parseDocument(String url, Document doc) throws IOException {

        // When no element matches, box is null and the selectFirst calls on it below throw
        // NullPointerException.
        Element box = doc.selectFirst(XorDecoder.decode(new byte[] {}, ""));
        String title = doc.selectFirst(XorDecoder.decode(new byte[] {}, "")).selectFirst(XorDecoder.decode(new byte[] {}, "")).text();
        String thumbnailUrl = box.selectFirst(XorDecoder.decode(new byte[] {}, "")).selectFirst(XorDecoder.decode(new byte[] {}, "")).attr(XorDecoder.decode(new byte[] {}, ""));
        Elements entries = box.select(XorDecoder.decode(new byte[] {}, ""));
        String size = null;
        String quality = null;
        ArrayList<String> urls = new ArrayList<>();
        if (entries.size() > 1) {
            // The second entry holds the quality and size text.
            String detailText = entries.get(1).toString();
            // The regexes run on the entry's HTML from toString() rather than its text, so they
            // can match tags and attributes; each reads capture group 1.
            quality = HttpUtils.matchGroupByRegex(detailText, XorDecoder.decode(new byte[] {}, ""), 1);
            size = HttpUtils.matchGroupByRegex(detailText, XorDecoder.decode(new byte[] {}, ""), 1);
            // The attribute value of the final matching element is handed to LinkExtractor, and
            // the links it returns become the format's URLs.
            ArrayList<String> links = LinkExtractor.extractLinks(box.select(XorDecoder.decode(new byte[] {}, ""))
                            .select(XorDecoder.decode(new byte[] {}, "")).last()
                            .attr(XorDecoder.decode(new byte[] {}, "")));
            if (!links.isEmpty()) {
                urls.addAll(links);
            }
        }

        if (urls.isEmpty()) return null;
        VideoInfo info = new VideoInfo(url, title, thumbnailUrl);
        VideoFormat format = new VideoFormat();
        format.setSize(size);
        format.setQuality(quality);
        // All collected links go into this one format, so a single quality and size describe
        // several URLs.
        format.setUrls(urls.toArray(new String[urls.size()]));
        info.detailList.add(format);
        return info;
    }

}
