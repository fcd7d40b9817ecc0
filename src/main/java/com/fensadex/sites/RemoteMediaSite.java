package com.fensadex.sites;

import android.webkit.WebView;

import b.c.b.B;
import b.c.b.t;
import b.c.b.w;
import b.c.b.z;

import app.crypto.XorDecoder;

import com.fensadex.Extractor;
import com.fensadex.Logs;
import com.fensadex.VideoFormat;
import com.fensadex.VideoInfo;
import com.fensadex.net.HttpUtils;

import cn.uc.library.easydownload.http.HttpClientProvider;

import d.I;
import d.L;
import d.P;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class RemoteMediaSite implements Extractor {

    public static final String baseUrl = XorDecoder.decode(new byte[] {}, "");
    private Pattern mPattern;

    private String parseId(String url) {
        if (mPattern == null) {
            mPattern = Pattern.compile(XorDecoder.decode(new byte[] {}, ""));
        }
        String id = HttpUtils.matchGroup(mPattern, url, 1);
        if(id != null) return id;
        return  null;
    }

    @Override
    public boolean canHandle(String url) {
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
    public VideoInfo extract(WebView webView, String userAgent, String videoUrl) {
        try {
            String id = parseId(videoUrl);
            if (id == null) {
                throw new IllegalArgumentException(XorDecoder.decode(new byte[] {}, "") + videoUrl + XorDecoder.decode(new byte[] {}, ""));
            }

            String videoInfo = baseUrl + id;
            I victimClient = HttpClientProvider.getClient();
            L.a_2 victimBuilder = new L.a_2();
            victimBuilder.b(videoInfo);
            P victimResponse = victimClient.a(victimBuilder.a()).execute();
            if (!victimResponse.w()) {
                throw new IOException(XorDecoder.decode(new byte[] {}, "") + victimResponse.t());
            }
            String videoDetail = victimResponse.r().w();

            z jsonObject = new B().a(videoDetail).b();
            String title = jsonObject.a(XorDecoder.decode(new byte[] {}, "")).d();
            String thumbnail = jsonObject
                    .a(XorDecoder.decode(new byte[] {}, "")).d();
            String durationStr = jsonObject.a(XorDecoder.decode(new byte[] {}, ""))
                    .d();
            VideoInfo result = new VideoInfo(videoUrl, title, thumbnail);
            result.duration = HttpUtils.formatDuration(HttpUtils.parseLeadingLong(durationStr));

            z jsonQualityObject = jsonObject.a(XorDecoder.decode(new byte[] {}, "")).b();
            Set<Map.Entry<String, w>> qualityArray = jsonQualityObject.i();

            for (Map.Entry<String, w> entry : qualityArray) {
                VideoFormat detail = new VideoFormat();
                detail.setQuality(entry.getKey() + XorDecoder.decode(new byte[] {}, ""));

                w qualityItem = entry.getValue();
                t qualityItemInfoArray = qualityItem.a();

                for (int i = 0, size = qualityItemInfoArray.size(); i < size; i ++) {
                    z qualityItemInfo = qualityItemInfoArray.get(i).b();
                    String url = qualityItemInfo.a(XorDecoder.decode(new byte[] {}, "")).d();
                    if (url.startsWith(XorDecoder.decode(new byte[] {}, ""))) {
                        detail.setMime(url);
                        String downloadUrl = qualityItemInfo.a(XorDecoder.decode(new byte[] {}, "")).d();
                        detail.setUrls(new String[]{downloadUrl});
                        detail.setContainer(url.split(XorDecoder.decode(new byte[] {}, ""))[1]);
                        result.detailList.add(detail);
                    }
                }
            }
            if (result.detailList.size() > 0) {
                Collections.sort(result.detailList, new ItemOrderComparator(this));
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logs.getLogger().report(e, videoUrl);
        }
        return null;
    }

    @Override
    public String getHost() {
        return null;
    }

    @Override
    public String getCookie(String videoUrl) {
        return null;
    }

}
