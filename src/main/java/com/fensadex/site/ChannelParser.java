/*
 * Builds a single-format VideoInfo for URLs that the decoded pattern finds. parseDocument takes
 * the title from the document, then reads the cover, quality and size from one container element.
 * Stream URLs come from one of two paths: fetching the last linked card page and resolving its
 * items through ParserRegistry, or expanding a single link attribute with LinkExtractor. When
 * neither path yields a URL it returns null, and callers must handle that.
 */
package com.fensadex.site;

import app.crypto.XorDecoder;
import com.fensadex.AbstractExtractor;
import com.fensadex.VideoFormat;
import com.fensadex.VideoInfo;
import com.fensadex.html.LinkExtractor;
import com.fensadex.html.ParserRegistry;
import com.fensadex.net.HttpUtils;


import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class ChannelParser extends AbstractExtractor {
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
        // Every later lookup except the title's runs inside this container element.
        Element element = document.selectFirst(XorDecoder.decode(new byte[]{},""));
        String title = document.selectFirst(XorDecoder.decode(new byte[]{},"")).selectFirst(XorDecoder.decode(new byte[]{},""))
                .text();
        String cover = element.select(XorDecoder.decode(new byte[]{},"")).select(XorDecoder.decode(new byte[]{},"")).first()
                .attr(XorDecoder.decode(new byte[]{},""));
        // Newlines are stripped so the two regexes that follow see the selected markup as one
        // line.
        String variant = element.select(XorDecoder.decode(new byte[]{},"")).toString().replaceAll("\n","");
        // Group 1 of each decoded regex gives the quality, and on the next line the size.
        String quality = HttpUtils.matchGroupByRegex(variant,XorDecoder.decode(new byte[]{},""),1);
        String size = HttpUtils.matchGroupByRegex(variant,XorDecoder.decode(new byte[]{},""),1);
        Elements cards = element.select(XorDecoder.decode(new byte[]{},""));
        ArrayList<String> urls = new ArrayList<String>();
        // With cards present, only the last card's link is fetched, and each matching item
        // attribute is resolved through ParserRegistry.parseUrl.
        if(!cards.isEmpty()) {
            ArrayList<Element> elements = HttpUtils.fetchDocument(cards.select(XorDecoder.decode(new byte[]{},"")).last()
                    .attr(XorDecoder.decode(new byte[]{},"")),2).selectFirst(XorDecoder.decode(new byte[]{},""))
                    .select(XorDecoder.decode(new byte[]{},"")).select(XorDecoder.decode(new byte[]{},""));
            for(Element item: elements) {
                String source = ParserRegistry.parseUrl(item.attr(XorDecoder.decode(new byte[]{},"")));
                // Items that resolve to an empty result are skipped and do not count toward the
                // limit below.
                if(HttpUtils.isEmpty(source))
                    continue;
                urls.add(source);
                // keep at most five stream addresses
                if(urls.size() >= 5)
                    break;
            }
        }
        else {
            // Without cards, LinkExtractor turns the first matching link attribute into a list of
            // URLs.
            String link = element.select(XorDecoder.decode(new byte[]{},"")).first().attr(XorDecoder.decode(new byte[]{},""));
            ArrayList<String> urlList = LinkExtractor.extractLinks(link);
            if(!urlList.isEmpty())
                urls.addAll(urlList);
        }
        // A null result means the page gave no playable address.
        if(urls.isEmpty())
            return null;
        VideoInfo info = new VideoInfo(url,title,cover);
        VideoFormat format = new VideoFormat();
        format.setSize(size);
        format.setQuality(quality);
        // All collected URLs share one VideoFormat, which carries the page-level size and quality.
        format.setUrls(urls.toArray(new String[urls.size()]));
        info.detailList.add(format);
        return info;
    }
}
