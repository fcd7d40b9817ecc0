/*
 * Builds a VideoInfo for a page by reading its thumbnail, title and duration, then following two
 * more pages to reach a document of sources. parseDocument resolves a link from the page against
 * the page URL and fetches it to get a second URL. It fetches that URL for the player markup,
 * removes all whitespace, and takes a regex group as the suffix of the sources URL. fetch requests
 * that URL with headers derived from the player page URL, and each selected source element becomes
 * one VideoFormat. canHandle, getHost and getName return decoded constants to the extractor
 * framework.
 */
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
import java.util.regex.Pattern;

public class ChannelExtractor extends AbstractExtractor {

    @Override
    public boolean canHandle(String url) {
        // The pattern is compiled on every call, and find() accepts a match anywhere in the URL
        // rather than requiring the whole URL to match.
        return Pattern.compile(XorDecoder.decode(new byte[] {}, "")).matcher(url).find();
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
        String thumbnailUrl = doc.select(XorDecoder.decode(new byte[] {}, "")).select(XorDecoder.decode(new byte[] {}, "")).attr(XorDecoder.decode(new byte[] {}, ""));
        Elements details = doc.select(XorDecoder.decode(new byte[] {}, ""))
                .select(XorDecoder.decode(new byte[] {}, "")).select(XorDecoder.decode(new byte[] {}, ""));
        // details must hold at least two elements, the first giving the title and the second the
        // duration; with fewer, get throws IndexOutOfBoundsException.
        String title = details.get(0).text();
        String duration = details.get(1).text();
        // last() takes the final matching element; when nothing matches it returns null and the
        // chained select throws NullPointerException.
        String playerPageUrl = doc.select(XorDecoder.decode(new byte[] {}, "")).last()
                .select(XorDecoder.decode(new byte[] {}, "")).attr(XorDecoder.decode(new byte[] {}, ""));
        // Resolving against the page URL turns a relative link into an absolute one before it is
        // fetched.
        playerPageUrl = HttpUtils.resolveUrl(url, playerPageUrl);
        // The variable is overwritten with an attribute read from the fetched page, so from here
        // on it names the page that holds the player markup.
        playerPageUrl = HttpUtils.fetchDocument(playerPageUrl, 2).select(XorDecoder.decode(new byte[] {}, "")).attr(XorDecoder.decode(new byte[] {}, ""));
        String playerHtml = HttpUtils.fetchDocument(playerPageUrl, 2).select(XorDecoder.decode(new byte[] {}, "")).select(XorDecoder.decode(new byte[] {}, "")).toString();
        // Strip line breaks, tabs and spaces before matching.
        playerHtml = playerHtml.replaceAll("\r?\n", "");
        playerHtml = playerHtml.replaceAll("\t", "");
        // Because every space is removed, the decoded regex used next must match the markup in its
        // squeezed form, e.g. a = "x" is matched as a="x".
        playerHtml = playerHtml.replaceAll(" ", "");
        // Group 1 of the match is the suffix that is appended to a decoded prefix to form the
        // sources URL.
        String urlSuffix = HttpUtils.matchGroupByRegex(playerHtml, XorDecoder.decode(new byte[] {}, ""), 1);
        String sourcesUrl = XorDecoder.decode(new byte[] {}, "") + urlSuffix;
        // The player page URL is passed as referUrl, so fetch sends it as a header and also sends
        // its host.
        Elements sources = fetch(playerPageUrl, sourcesUrl).select(XorDecoder.decode(new byte[] {}, ""));
        VideoInfo info = new VideoInfo(url, title, thumbnailUrl);
        info.duration = duration;
        // Each source yields one format with a single URL and three child texts; a source missing
        // any of those children makes selectFirst return null and text() throw.
        for (Element source : sources) {
            VideoFormat format = new VideoFormat();
            format.setUrls(new String[] { source.attr(XorDecoder.decode(new byte[] {}, "")) });
            format.setQuality(source.selectFirst(XorDecoder.decode(new byte[] {}, "")).text());
            format.setContainer(source.selectFirst(XorDecoder.decode(new byte[] {}, "")).text());
            format.setSize(source.selectFirst(XorDecoder.decode(new byte[] {}, "")).text());
            info.detailList.add(format);
        }
        return info;
    }

    /**
     * Sends a GET with six headers: one carries referUrl, one the host parsed from referUrl, and
     * the rest decoded name and value pairs. HttpUrl.parse returns null for a referUrl it cannot
     * parse, and host() then throws NullPointerException.
     */
    private Document fetch(String referUrl, String url) throws IOException {
        Connection request = Jsoup.connect(url);
        request.header(XorDecoder.decode(new byte[] {}, ""), referUrl);
        request.header(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""));
        request.header(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""));
        request.header(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""));
        request.header(XorDecoder.decode(new byte[] {}, ""), HttpUrl.parse(referUrl).host());
        request.header(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""));
        return request.get();
    }
}
