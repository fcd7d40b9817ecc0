/*
 * Builds a VideoInfo from a single page. The title and image come from selectors, quality and size
 * come from regexes run over the HTML of the second matching entry, and download links are pulled
 * by LinkExtractor from an attribute of the second matching link. Returns null when that attribute
 * yields no links, so the caller gets no result rather than an empty format.
 */
package com.fensadex.site;

import com.fensadex.AbstractExtractor;
import com.fensadex.VideoFormat;
import com.fensadex.VideoInfo;
import com.fensadex.html.LinkExtractor;
import com.fensadex.net.HttpUtils;
import app.crypto.XorDecoder;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class PatternPageExtractor extends AbstractExtractor {

    @Override
    public boolean canHandle(String url) {
        return Pattern.compile(
            XorDecoder.decode(new byte[]{}, "")
        ).matcher(url).find();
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
    protected VideoInfo parseDocument(String currentURL, Document doc) throws IOException {
        Element info = doc.selectFirst(XorDecoder.decode(new byte[]{}, ""));
        String title = doc.selectFirst(XorDecoder.decode(new byte[]{}, "")).selectFirst(XorDecoder.decode(new byte[]{}, "")).text();
        String imgURL = info.selectFirst(XorDecoder.decode(new byte[]{}, "")).selectFirst(XorDecoder.decode(new byte[]{}, "")).attr(XorDecoder.decode(new byte[]{}, ""));

        // Size and quality are both taken from the second matching entry
        String details = info.select(XorDecoder.decode(new byte[]{}, "")).get(1).toString();
        // toString gives the element's outer HTML, so both regexes see tags and attributes, not
        // only text. Group 1 of each match is kept.
        String quality = HttpUtils.matchGroupByRegex(details, XorDecoder.decode(new byte[]{}, ""), 1);
        String size = HttpUtils.matchGroupByRegex(details, XorDecoder.decode(new byte[]{}, ""), 1);

        // get(1) throws IndexOutOfBoundsException if fewer than two elements match, so a page with
        // a single entry fails before any link is read.
        String dataPage = info.select(XorDecoder.decode(new byte[]{}, "")).select(XorDecoder.decode(new byte[]{}, "")).get(1).attr(XorDecoder.decode(new byte[]{}, ""));
        ArrayList<String> extractLink = LinkExtractor.extractLinks(dataPage);
        if (extractLink.isEmpty()) return null;
        VideoInfo videoInfo = new VideoInfo(currentURL, title, imgURL);
        VideoFormat videoFormat = new VideoFormat();
        videoFormat.setSize(size);
        videoFormat.setQuality(quality);
        videoFormat.setUrls(extractLink.toArray(new String[]{}));
        videoInfo.detailList.add(videoFormat);
        return videoInfo;
    }
}
