/*
 * Turns a supported URL into a VideoInfo. It takes an id from the URL, fetches a JSON description
 * from baseUrl plus that id over the shared OkHttp client, and maps the fields into title,
 * thumbnail, duration and one VideoFormat per quality key. canHandle and extract share parseId,
 * whose pattern is compiled on first use and reused afterwards. Formats are sorted with
 * ItemOrderComparator before return, and any failure is logged and yields null.
 */
package com.fensadex.sites;

import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import app.crypto.XorDecoder;

import com.fensadex.Extractor;
import com.fensadex.Logs;
import com.fensadex.VideoFormat;
import com.fensadex.VideoInfo;
import com.fensadex.net.HttpUtils;

import cn.uc.library.easydownload.http.HttpClientProvider;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class RemoteMediaSite implements Extractor {

    /**
     * Prefix that the parsed id is appended to, forming the info request URL.
     */
    public static final String baseUrl = XorDecoder.decode(new byte[] {}, "");
    /**
     * Compiled lazily by parseId and kept for later calls.
     */
    private Pattern mPattern;

    private String parseId(String url) {
        if (mPattern == null) {
            mPattern = Pattern.compile(XorDecoder.decode(new byte[] {}, ""));
        }
        // Capture group 1 is taken as the id, and a null result is passed through to both callers.
        String id = HttpUtils.matchGroup(mPattern, url, 1);
        if(id != null) return id;
        return  null;
    }

    @Override
    public boolean canHandle(String url) {
        // The prefix check runs first, so the regex is only tried on URLs that start with the
        // decoded prefix. A null url throws here.
        return url.startsWith(XorDecoder.decode(new byte[] {}, "")) && (parseId(url) != null);
    }

    @Override
    public String getName() {
        return XorDecoder.decode(new byte[] {}, "");
    }

    @Override
    public boolean requiresCookies() {
        return false;
    }

    @Override
    public VideoInfo extract(WebView webView, String videoUrl, String html) {
        try {
            String id = parseId(videoUrl);
            // Covers direct calls to extract with a URL that canHandle would reject. The catch
            // below turns the exception into a null result.
            if (id == null) {
                throw new IllegalArgumentException(XorDecoder.decode(new byte[] {}, "") + videoUrl + XorDecoder.decode(new byte[] {}, ""));
            }

            String infoUrl = baseUrl + id;
            OkHttpClient client = HttpClientProvider.getClient();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(infoUrl);
            Response response = client.newCall(requestBuilder.build()).execute();
            // A non-successful status becomes an IOException carrying the code, which the catch
            // logs.
            if (!response.isSuccessful()) {
                throw new IOException(XorDecoder.decode(new byte[] {}, "") + response.code());
            }
            String videoDetail = response.body().string();

            // Gson's get returns null for an absent key, so a missing title, thumbnail or duration
            // throws a NullPointerException and ends extraction with null.
            JsonObject jsonObject = new JsonParser().parse(videoDetail).getAsJsonObject();
            String title = jsonObject.get(XorDecoder.decode(new byte[] {}, "")).getAsString();
            String thumbnail = jsonObject
                    .get(XorDecoder.decode(new byte[] {}, "")).getAsString();
            String durationStr = jsonObject.get(XorDecoder.decode(new byte[] {}, ""))
                    .getAsString();
            VideoInfo result = new VideoInfo(videoUrl, title, thumbnail);
            result.duration = HttpUtils.formatDuration(HttpUtils.parseLeadingLong(durationStr));

            JsonObject jsonQualityObject = jsonObject.get(XorDecoder.decode(new byte[] {}, "")).getAsJsonObject();
            Set<Map.Entry<String, JsonElement>> qualityEntries = jsonQualityObject.entrySet();

            // Each key of the quality object becomes one candidate format, labelled with the key
            // plus a decoded suffix.
            for (Map.Entry<String, JsonElement> entry : qualityEntries) {
                VideoFormat detail = new VideoFormat();
                detail.setQuality(entry.getKey() + XorDecoder.decode(new byte[] {}, ""));

                JsonElement qualityItem = entry.getValue();
                JsonArray qualityItemInfoArray = qualityItem.getAsJsonArray();

                // Each entry whose mime type starts with the decoded prefix overwrites mime, URL
                // and container, so the last matching entry in the array wins.
                for (int i = 0, size = qualityItemInfoArray.size(); i < size; i ++) {
                    JsonObject qualityItemInfo = qualityItemInfoArray.get(i).getAsJsonObject();
                    String mimeType = qualityItemInfo.get(XorDecoder.decode(new byte[] {}, "")).getAsString();
                    if (mimeType.startsWith(XorDecoder.decode(new byte[] {}, ""))) {
                        detail.setMime(mimeType);
                        String downloadUrl = qualityItemInfo.get(XorDecoder.decode(new byte[] {}, "")).getAsString();
                        detail.setUrls(new String[]{downloadUrl});
                        // The container is the second piece of the split mime type. A mime without
                        // the separator throws and aborts the whole extraction.
                        detail.setContainer(mimeType.split(XorDecoder.decode(new byte[] {}, ""))[1]);
                    }
                }
                // Qualities with no matching entry are skipped while getUrls is still null.
                if (detail.getUrls() != null) {
                    result.detailList.add(detail);
                }
            }
            // An empty list falls through to return null, the same as a failure.
            if (result.detailList.size() > 0) {
                // Longer labels sort first. For example, keys 1080 and 720 with the same suffix
                // differ in length by one, so 1080 comes before 720.
                Collections.sort(result.detailList, new ItemOrderComparator());
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logs.getLogger().logExceptionFor(e, videoUrl);
        }
        return null;
    }

    @Override
    public String getHost() {
        // Returns no host string.
        return null;
    }

    @Override
    public String getCookie(String videoUrl) {
        return null;
    }

}
