/*
 * Keeps a process-wide set of hosts read from an app asset, an enabled flag mirrored in
 * preferences, and a reusable blank response. loadWhitelist restores the flag and fills the host
 * set once on an RxJava io thread. isHostListed pulls the host out of a URL and checks it against
 * that set, but only while the flag is on.
 */
package io.belnetia.util;

import android.content.Context;
import android.os.Build;
import android.webkit.WebResourceResponse;

import app.crypto.XorDecoder;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

/**
 * 对本地资源白名单做处理的工具类
 */
public class OfflineWebCache {

    private static OfflineWebCache instance = new OfflineWebCache();
    private WebResourceResponse response;
    private Set<String> hosts;
    private boolean enabled;
    public final static String prefKey = XorDecoder.decode(new byte[]{}, "");

    public static OfflineWebCache getInstance() {
        return instance;
    }

    public void setEnabled(Context context, boolean enabled) {
        this.enabled = enabled;
        PrefsHelper.putBoolean(context, prefKey, enabled);
        // Turning the flag on also loads the list; turning it off keeps any hosts already loaded.
        if (enabled) {
            loadWhitelist(context);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 返回一个空内容的响应 (205)
     */
    public WebResourceResponse getBlankResponse() {
        // Built once and reused. The 205 status is set only from API 21, where
        // setStatusCodeAndReasonPhrase exists.
        if (response == null) {
            response = new WebResourceResponse(null, null, null);
            if (Build.VERSION.SDK_INT >= 21) {
                response.setStatusCodeAndReasonPhrase(205, XorDecoder.decode(new byte[]{}, ""));
            }
        }
        return response;
    }

    public boolean isHostListed(String url) {
        if (!enabled || url == null || hosts == null) {
            return false;
        }
        // The host is the text starting three characters after the first marker and running up to
        // the next separator or the end. For example, a marker at index 5 makes the host start at
        // index 8. The lookup is an exact set match.
        int left = url.indexOf(XorDecoder.decode(new byte[]{}, ""));
        if (left == -1) {
            return false;
        }
        String host;
        int right = url.indexOf(XorDecoder.decode(new byte[]{}, ""), left + 3);
        if (right == -1) {
            host = url.substring(left + 3);
        } else {
            host = url.substring(left + 3, right);
        }
        return hosts.contains(host);
    }

    /**
     * 加载白名单
     */
    public void loadWhitelist(Context context) {
        // The flag is re-read from preferences with true as the default, and the host set is
        // loaded only on the first call.
        enabled = PrefsHelper.getBoolean(context, prefKey, true);
        if (hosts != null) {
            return;
        }
        // The set is assigned before the background read fills it, so lookups in the meantime see
        // only the lines added so far. Each untrimmed line is one host.
        hosts = new HashSet();
        Completable.fromAction(() -> {
            try (InputStream in = context.getAssets().open(XorDecoder.decode(new byte[]{}, ""))) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String host;
                while ((host = reader.readLine()) != null) {
                    hosts.add(host);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }).subscribeOn(Schedulers.io())
                .subscribe();
    }
}
