/*
 * Turns a video page into a VideoInfo with one VideoFormat per stream. canHandle() tests the URL
 * with a pattern compiled once. extract() uses the given HTML or fetches the page, pulls a JSON
 * config out with a regex, and parses it with Gson into RequestParams, whose args map supplies the
 * title, thumbnail, duration and the stream list. Signed streams get their signature transformed
 * by a function from the player script, which is fetched once per call and run in the WebView. Any
 * failure, or a page with no streams, gives null.
 */
package com.fensadex.sites;

import android.text.TextUtils;
import android.webkit.WebView;

import app.crypto.XorDecoder;
import com.fensadex.Extractor;
import com.fensadex.Logs;
import com.fensadex.VideoFormat;
import com.fensadex.VideoInfo;
import com.fensadex.net.HttpUtils;

import com.google.gson.Gson;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Reads the player's {@link RequestParams} from the page: the args give the title, thumbnail,
 * duration and the streams; a stream's signature is run through the player script of the assets.
 */
public class StreamExtractor implements Extractor {

    /**
     * Compiled on the first canHandle() call and reused afterwards.
     */
    private Pattern pattern;

    @Override
    public boolean canHandle(String url) {
        if (pattern == null)
            pattern = Pattern.compile(XorDecoder.decode(new byte[]{}, ""));
        // TextUtils.isEmpty also treats null as empty, so a null URL gives false without reaching
        // the matcher.
        return !TextUtils.isEmpty(url) && pattern.matcher(url).find();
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
    public String getCookie(String url) {
        return null;
    }

    @Override
    public boolean requiresCookies() {
        return false;
    }

    @Override
    public VideoInfo extract(WebView webView, String url, String html) {
        try {
            // Caller-supplied HTML saves a network fetch; only empty HTML triggers a download of
            // url.
            String page = HttpUtils.isEmpty(html) ? HttpUtils.fetchBody(url) : html;
            // Group 1 of the decoded regex is the JSON text that Gson parses into RequestParams.
            String config = HttpUtils.matchGroupByRegex(page, XorDecoder.decode(new byte[]{}, ""), 1);
            RequestParams params = new Gson().fromJson(config, RequestParams.class);
            Map<String, String> args = params.argsMap;
            VideoInfo info = new VideoInfo(url, args.get(XorDecoder.decode(new byte[]{}, "")),
                    args.get(XorDecoder.decode(new byte[]{}, "")));
            // parseLeadingLong reads the number at the start of the duration arg before
            // formatDuration turns it into display text.
            info.duration = HttpUtils.formatDuration(HttpUtils.parseLeadingLong(args.get(XorDecoder.decode(new byte[]{}, ""))));
            // Stays null until the first stream with a signature, so pages without signed streams
            // never fetch the player script.
            String script = null;
            // The stream list is one string split on a decoded separator; each piece is itself a
            // query string.
            for (String stream : args.get(XorDecoder.decode(new byte[]{}, "")).split(XorDecoder.decode(new byte[]{}, ""))) {
                Map<String, String> query = HttpUtils.parseQuery(stream);
                String streamUrl = query.get(XorDecoder.decode(new byte[]{}, ""));
                String signature = query.get(XorDecoder.decode(new byte[]{}, ""));
                if (!HttpUtils.isEmpty(signature)) {
                    if (script == null)
                        script = HttpUtils.fetchBody(HttpUtils.resolveUrl(url, params.assetsMap.get(XorDecoder.decode(new byte[]{}, ""))));
                    // The name of the function inside the script (regex group 1) is evaluated with
                    // the signature in the WebView, and the result is appended to the stream URL
                    // after a decoded separator.
                    streamUrl += XorDecoder.decode(new byte[]{}, "") + HttpUtils.evaluateScript(webView,
                            HttpUtils.matchGroupByRegex(script, XorDecoder.decode(new byte[]{}, ""), 1), signature, script);
                }
                // Each stream becomes its own format holding a single URL, with quality and MIME
                // type taken from the stream's query.
                VideoFormat format = new VideoFormat();
                format.setUrls(new String[]{streamUrl});
                format.setQuality(query.get(XorDecoder.decode(new byte[]{}, "")));
                format.setMime(query.get(XorDecoder.decode(new byte[]{}, "")));
                info.detailList.add(format);
            }
            // A page that yields no formats reports null, the same result as a failure.
            return info.detailList.isEmpty() ? null : info;
        } catch (Exception e) {
            // Any exception from fetching, parsing or evaluating is logged against the URL and
            // turned into null, so callers never see it.
            Logs.getLogger().logExceptionFor(e, url);
            return null;
        }
    }
}
