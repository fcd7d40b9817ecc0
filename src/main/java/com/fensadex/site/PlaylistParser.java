/*
 * Resolves a page to one playable source by chaining two extra fetches: the page link leads to a
 * frame page, and the frame page yields the source attribute. The title and duration come from
 * entries 0 and 2 of one element list, and the size comes from the last matching element. The
 * frame page URL is attached as a header value for the source. This lets the request for the
 * stream carry the page it was found on.
 */
package com.fensadex.site;

import app.crypto.XorDecoder;
import com.fensadex.AbstractExtractor;
import com.fensadex.VideoFormat;
import com.fensadex.VideoInfo;
import com.fensadex.net.HttpUtils;


import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class PlaylistParser extends AbstractExtractor {
    @Override
    public boolean canHandle(String url) {
        return  Pattern.compile(XorDecoder.decode(new byte[]{},"")).matcher(url).find();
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
    protected VideoInfo parseDocument(String url, Document document) throws IOException {
        String cover = document.selectFirst(XorDecoder.decode(new byte[]{},""))
                .select(XorDecoder.decode(new byte[]{},""))
                .attr(XorDecoder.decode(new byte[]{},""));
        // This list must hold at least three elements, because indexes 0 and 2 are read directly.
        ArrayList<Element> mainElement = document.selectFirst(XorDecoder.decode(new byte[]{},"")).select(XorDecoder.decode(new byte[]{},""));
        String title = mainElement.get(0).selectFirst(XorDecoder.decode(new byte[]{},""))
                .selectFirst(XorDecoder.decode(new byte[]{},"")).text();
        String duration = mainElement.get(2).selectFirst(XorDecoder.decode(new byte[]{},""))
                .selectFirst(XorDecoder.decode(new byte[]{},"")).text();
        Element element = document.selectFirst(XorDecoder.decode(new byte[]{},"")).selectFirst(XorDecoder.decode(new byte[]{},""));
        // Only the text of the last matching element is used as the size.
        String size = element.select(XorDecoder.decode(new byte[]{},"")).last().text();
        String pageUrl = element.selectFirst(XorDecoder.decode(new byte[]{},"")).attr(XorDecoder.decode(new byte[]{},""));
        // The second fetch depends on this result, so the two fetches must run in this order.
        String framePageUrl = HttpUtils.fetchDocument(pageUrl,2).selectFirst(XorDecoder.decode(new byte[]{},""))
                .selectFirst(XorDecoder.decode(new byte[]{},"")).attr(XorDecoder.decode(new byte[]{},""));
        String source = HttpUtils.fetchDocument(framePageUrl,2).selectFirst(XorDecoder.decode(new byte[]{},""))
                .selectFirst(XorDecoder.decode(new byte[]{},"")).attr(XorDecoder.decode(new byte[]{},""));
        // The header holds two entries, a decoded string followed by the frame page URL, and
        // addHeader keys it by the source URL.
        List<String> header = new ArrayList<String>();
        header.add(XorDecoder.decode(new byte[]{},""));
        header.add(framePageUrl);
        VideoInfo info = new VideoInfo(url,title,cover);
        // Duration is set on the public field because the constructor takes only the URL, title
        // and cover.
        info.duration = duration;
        VideoFormat format = new VideoFormat();
        format.setSize(size);
        format.setUrls(new String[]{source});
        format.addHeader(source,header);
        info.detailList.add(format);
        return info;
    }
}
