/*
 * Keeps a user-agent value that is fetched from one of several hosts and cached in preferences.
 * getUserAgent reads the static field and fills it from preferences when it is empty.
 * fetchUserAgent asks the hosts in order on an IO thread, sending a header built from the device's
 * default user agent. It stops once a value arrives or the hosts run out, storing the value and
 * logging an analytics event. stripUserAgent and restoreUserAgent swap the stored value out of
 * URLs and back in.
 */
package io.belnetia.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import io.reactivex.Observable;
import io.reactivex.functions.BooleanSupplier;
import io.reactivex.schedulers.Schedulers;

import cn.uc.library.easydownload.http.HttpClientProvider;

import app.crypto.XorDecoder;

import io.belnetia.analytics.AnalyticsTracker;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import java.io.BufferedReader;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

public class UserAgentHelper {

    /**
     * Shared by every method and written by the fetch callable on an IO thread; empty means the
     * value is not yet known.
     */
    public static String userAgent;
    public static final String appId = XorDecoder.decode(new byte[]{}, "");
    public static final String userAgentKey = XorDecoder.decode(new byte[]{}, "");
    public static final String[] hosts = {
        XorDecoder.decode(new byte[]{}, ""),
        XorDecoder.decode(new byte[]{}, ""),
        XorDecoder.decode(new byte[]{}, ""),
        XorDecoder.decode(new byte[]{}, "")
    };
    /**
     * Index of the next host to try.
     */
    public static AtomicInteger hostIndex = new AtomicInteger(0);

    public static String getUserAgent(Context context) {
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = PrefsHelper.getString(context, userAgentKey);
        }
        return userAgent;
    }

    public static void fetchUserAgent(final Context context) {
        // Reset so each fetch starts from the first host.
        hostIndex.set(0);
        Observable.fromCallable(new Callable<String>() {
            public String call() throws Exception {
                String result = "";
                HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
                urlBuilder.scheme(XorDecoder.decode(new byte[]{}, ""));
                // getAndIncrement both picks the host and advances the index that the repeatUntil
                // check reads.
                urlBuilder.host(hosts[hostIndex.getAndIncrement()]);
                urlBuilder.addPathSegment(appId);
                HttpUrl url = urlBuilder.build();
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.removeHeader(XorDecoder.decode(new byte[]{}, ""));
                // One header is set to the escaped value from buildUserAgent.
                requestBuilder.header(XorDecoder.decode(new byte[]{}, ""),
                        buildUserAgent(context));
                requestBuilder.url(url);
                Request request = requestBuilder.build();
                Response response = HttpClientProvider.getClient()
                        .newCall(request)
                        .execute();
                if (response.isSuccessful()) {
                    BufferedReader buffer = new BufferedReader(response.body()
                            .charStream());
                    // Only the first line of the body is kept as the value.
                    String value = buffer.readLine();
                    buffer.close();
                    userAgent = value;
                    return value;
                }
                // A failed status returns an empty string, so repeatUntil moves on to the next
                // host.
                return result;
            }
        })
                .subscribeOn(Schedulers.io())
                .repeatUntil((BooleanSupplier) () -> !TextUtils.isEmpty(userAgent)
                        || hostIndex.get() >= hosts.length)
                .subscribe(response -> {
                    // This handler runs after every attempt, including failed ones, so preferences
                    // are written even while userAgent is still null or empty.
                    PrefsHelper.putString(context, userAgentKey, userAgent);
                    AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""));
                }, ex -> {
                    // An exception, such as a network failure, ends the whole sequence here
                    // without trying the remaining hosts.
                    AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""));
                });
    }

    private static String buildUserAgent(Context context) {
        String userAgent;
        // WebSettings.getDefaultUserAgent exists from API 17. Older devices, or a failure of that
        // call, fall back to a system property.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                userAgent = System.getProperty(
                        XorDecoder.decode(new byte[]{}, ""));
            }
        } else {
            userAgent = System.getProperty(
                    XorDecoder.decode(new byte[]{}, ""));
        }

        StringBuffer buffer = new StringBuffer();
        // Escape characters outside printable ASCII
        final int length = userAgent.length();
        for (int index = 0; index < length; ++index) {
            final char c = userAgent.charAt(index);
            // Only characters from 0x20 to 0x7E are copied; any other, such as a tab or a
            // non-ASCII letter, is written as its int value using the decoded format string.
            if (c > '\u001f' && c < '\u007f') {
                buffer.append(c);
            } else {
                buffer.append(String.format(
                        XorDecoder.decode(new byte[]{}, ""), (int) c));
            }
        }
        return buffer.toString();
    }

    public static String stripUserAgent(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String agent = getUserAgent(context);
        // Every occurrence of the stored agent in the URL is replaced by a decoded string; when
        // the agent is unknown, the URL is left unchanged.
        if (!TextUtils.isEmpty(agent) && url.contains(agent)) {
            url = url.replace(agent,
                    XorDecoder.decode(new byte[]{}, ""));
        }
        return url;
    }

    public static String restoreUserAgent(Context context, String url) {
        if (url.contains(XorDecoder.decode(new byte[]{},
                ""))) {
            String agent = getUserAgent(context);
            if (!TextUtils.isEmpty(agent)) {
                // The whole host of the URL is replaced by the agent. HttpUrl.parse returns null
                // for a URL it cannot parse, and calling host on that null throws here.
                String host = HttpUrl.parse(url).host();
                url = url.replace(host, agent);
            }
        }
        return url;
    }
}
