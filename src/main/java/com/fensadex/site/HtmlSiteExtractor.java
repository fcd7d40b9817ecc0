/*
 * Builds a VideoInfo from a page that has already been parsed. It reads an embed link, a thumbnail
 * and a title through CSS selectors, then fetches the embed page to read the video address. The
 * result carries exactly one VideoFormat holding that single address, and the page URL is kept as
 * the info's source.
 */
package com.fensadex.site;

import static app.crypto.XorDecoder.decode;

import com.fensadex.AbstractExtractor;
import com.fensadex.VideoFormat;
import com.fensadex.VideoInfo;
import com.fensadex.net.HttpUtils;

import org.jsoup.nodes.Document;

import java.io.IOException;

public class HtmlSiteExtractor extends AbstractExtractor {

    @Override
    protected VideoInfo parseDocument(final String url, final Document doc) throws IOException {
        // jsoup's selectFirst returns null when nothing matches, so a page missing any of these
        // elements throws NullPointerException rather than yielding partial info; a missing
        // attribute gives an empty string instead.
        final String embedUrl = doc.selectFirst(decode(new byte[] {}, "")).attr(decode(new byte[] {}, ""));
        final String thumbnailUrl = doc.selectFirst(decode(new byte[] {}, "")).selectFirst(decode(new byte[] {}, "")).attr(decode(new byte[] {}, ""));
        final String title = doc.selectFirst(decode(new byte[] {}, "")).text();
        // 再次请求嵌入页面以取得视频地址
        final String videoUrl = HttpUtils.fetchDocument(embedUrl, 2)
                .selectFirst(decode(new byte[] {}, "")).attr(decode(new byte[] {}, ""));
        // The video address comes from a second request, so this step costs one more network round
        // trip.
        final VideoInfo info = new VideoInfo(url, title, thumbnailUrl);
        VideoFormat format = new VideoFormat();
        // A one-element array, so callers always see exactly one URL for this format.
        format.setUrls(new String[] {videoUrl});
        info.detailList.add(format);
        return info;
    }

    @Override
    public String getHost() {
        return decode(new byte[] {}, "");
    }

    @Override
    public String getName() {
        return decode(new byte[] {}, "");
    }

    @Override
    public boolean canHandle(final String url) {
        // Both conditions must hold: a URL containing the decoded substring but only 20 characters
        // long or shorter is still rejected.
        return url.contains(decode(new byte[] {}, "")) && url.length() > 20;
    }

}
