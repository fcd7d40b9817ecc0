/*
 * Extracts an embedded video by reading duration and thumbnail from the page, deriving a key from
 * a linked URL, and posting that key to a token endpoint. The key is the linked URL's encoded path
 * without its first and last characters, and it also serves as the VideoInfo title. Among the
 * response's script elements, the one with the most matches of a decoded selector supplies the
 * playlist URL. That playlist is fetched and turned into one VideoFormat per entry. parseDocument
 * returns null when no playlist URL is found or it lacks a decoded marker.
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

public class EmbedExtractor extends AbstractExtractor {

    @Override
    protected VideoInfo parseDocument(String url, Document doc) throws IOException {
        Elements tableInfoDoms = doc.selectFirst(XorDecoder.decode(new byte[] {}, "")).select(XorDecoder.decode(new byte[] {}, ""));
        String duration = null;
        // Every row is checked and a later match overwrites an earlier one, so duration ends as
        // the text of the last row containing the decoded label, or null when no row does.
        for (Element tableInfoDom : tableInfoDoms) {
            if (tableInfoDom.text().contains(XorDecoder.decode(new byte[] {}, ""))) {
                Element durationDom = tableInfoDom.selectFirst(XorDecoder.decode(new byte[] {}, ""));
                duration = durationDom.text();
            }
        }

        Element thumbnailDom = doc.selectFirst(XorDecoder.decode(new byte[] {}, ""));
        String thumbnailUrl = thumbnailDom.selectFirst(XorDecoder.decode(new byte[] {}, "")).attr(XorDecoder.decode(new byte[] {}, ""));
        // The attribute is prefixed with a decoded string, so it is used as a partial URL rather
        // than resolved against the page.
        thumbnailUrl = XorDecoder.decode(new byte[] {}, "") + thumbnailUrl;

        String originalUrl = doc.selectFirst(XorDecoder.decode(new byte[] {}, "")).selectFirst(XorDecoder.decode(new byte[] {}, "")).attr(XorDecoder.decode(new byte[] {}, ""));
        HttpUrl parsedUrl = HttpUrl.parse(originalUrl);
        // encodedPath starts with a slash and keeps percent escapes as they are; for a path
        // "/abc/" the key becomes "abc", while a path of just "/" makes substring(1, 0) throw
        // StringIndexOutOfBoundsException.
        String wrappedKey = parsedUrl.encodedPath();
        // The key is the value without its first and last character.
        String vkey = wrappedKey.substring(1, wrappedKey.length() - 1);
        // The decoded prefix plus key is resolved against the linked URL, so a relative result
        // keeps that URL's scheme and host.
        String tokenUrl = HttpUtils.resolveUrl(originalUrl, XorDecoder.decode(new byte[] {}, "") + vkey);
        Connection tokenRequest = Jsoup.connect(tokenUrl);
        tokenRequest.header(XorDecoder.decode(new byte[] {}, ""), parsedUrl.host());
        tokenRequest.header(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""));
        // The user agent is read from a JVM system property whose name is decoded; getProperty
        // returns null when that property is unset.
        tokenRequest.userAgent(System.getProperty(XorDecoder.decode(new byte[] {}, "")));
        tokenRequest.data(XorDecoder.decode(new byte[] {}, ""), vkey);

        // post() sends the key as a form field and parses the response body as a document.
        Elements scripts = tokenRequest.post().selectFirst(XorDecoder.decode(new byte[] {}, "")).select(XorDecoder.decode(new byte[] {}, ""));
        int maxCount = 0;
        String playlistUrl = null;
        // Take the attribute from the largest matching selection.
        for (Element script : scripts) {
            Elements matches = script.select(XorDecoder.decode(new byte[] {}, ""));
            // Strict greater-than keeps the first script on a tie, and scripts with no matches
            // never set playlistUrl; match counts 2, 5, 5 pick the second script.
            if (matches.size() > maxCount) {
                maxCount = matches.size();
                // Elements.attr returns the value from the first matched element that has the
                // attribute.
                playlistUrl = matches.attr(XorDecoder.decode(new byte[] {}, ""));
            }
        }

        if (playlistUrl != null && playlistUrl.contains(XorDecoder.decode(new byte[] {}, ""))) {
            Element playlist = HttpUtils.fetchDocument(playlistUrl, 2);
            VideoInfo info = new VideoInfo(url, vkey, thumbnailUrl);
            info.duration = duration;
            Elements entries = playlist.selectFirst(XorDecoder.decode(new byte[] {}, "")).select(XorDecoder.decode(new byte[] {}, ""));
            for (Element entry : entries) {
                VideoFormat format = new VideoFormat();
                // split(" ")[1] takes the second space-separated word, e.g. "label 720" gives
                // "720"; text with no space throws ArrayIndexOutOfBoundsException.
                String quality = entry.selectFirst(XorDecoder.decode(new byte[] {}, "")).text().split(" ")[1];

                format.setQuality(quality);
                format.setUrls(new String[] { entry.attr(XorDecoder.decode(new byte[] {}, "")) });
                info.detailList.add(format);
            }
            return info;
        }

        return null;
    }
    @Override
    public String getName() {
        return XorDecoder.decode(new byte[] {}, "");
    }

    @Override
    public boolean canHandle(String url) {
        // Both conditions must hold, so a URL of exactly 20 characters is rejected even when it
        // contains the decoded substring.
        return url.contains(XorDecoder.decode(new byte[] {}, "")) && url.length() > 20;
    }

}
