/*
 * Loads one page of video items over HTTP for an ItemLoader consumer. loadItems asks buildUrl for
 * a URL that carries the device country, app version code, install id, fixed parameters and the
 * page number. It sends the request through the shared HttpExecutor and hands a nested JSON member
 * to Gson, using the ChannelListType token to get a List of VideoItem. A non-success response or
 * an IOException yields null rather than an empty list, so callers must check for null.
 */
package io.belnetia.util;

import android.content.Context;

import app.crypto.XorDecoder;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import com.fensadex.net.HttpExecutor;
import com.fensadex.video.ItemLoader;
import com.fensadex.video.VideoItem;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class ChannelFetcher implements ItemLoader<VideoItem> {

    @Override
    public List<VideoItem> loadItems(Context context, int page) {
        HttpUrl url = buildUrl(context, page);
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);
        Request request = requestBuilder.build();
        try {
            Response response = HttpExecutor.getInstance()
                    .execute(request);
            // Only a successful status is parsed; otherwise the response is closed and null is
            // returned.
            if (response.isSuccessful()) {
                String body = response.body()
                        .string();
                Gson gson = new Gson();
                // The body is read as an object, one member is taken as an object, and a second
                // member inside it goes to Gson. If either member is missing, getAsJsonObject is
                // called on null and throws a NullPointerException, which the IOException catch
                // does not handle.
                List<VideoItem> data = gson.fromJson(new JsonParser().parse(body).getAsJsonObject().get(XorDecoder.decode(new byte[]{}, "")).getAsJsonObject().get(XorDecoder.decode(new byte[]{}, "")), new ChannelListType(this).getType());
                return data;
            }
            response.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public HttpUrl buildUrl(Context context, int page) {
        HttpUrl.Builder builder = new HttpUrl.Builder();
        builder.scheme(XorDecoder.decode(new byte[]{}, ""));
        builder.host(XorDecoder.decode(new byte[]{}, ""));
        // Port 1443 is set explicitly, so the URL does not use the scheme's default port.
        builder.port(1443);
        builder.addPathSegment(XorDecoder.decode(new byte[]{}, ""));
        builder.addQueryParameter(XorDecoder.decode(new byte[]{}, ""),
                Locale.getDefault()
                        .getCountry());
        builder.addQueryParameter(XorDecoder.decode(new byte[]{}, ""),
                XorDecoder.decode(new byte[]{}, ""));
        builder.addQueryParameter(XorDecoder.decode(new byte[]{}, ""),
                String.valueOf(AppUtils.getVersionCode(context)));
        builder.addQueryParameter(XorDecoder.decode(new byte[]{}, ""),
                AppUtils.getInstallId(context));
        builder.addQueryParameter(XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""));
        // The page number is the last query parameter, so each page gets its own URL while the
        // other parameters stay fixed for a given device and build.
        builder.addQueryParameter(XorDecoder.decode(new byte[]{}, ""), String.valueOf(page));
        return builder.build();
    }
}
