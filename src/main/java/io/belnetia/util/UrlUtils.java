/*
 * Turns address-bar input into a URL that can be loaded, and serves asset-backed responses for a
 * WebView. resolveInput tries the decoded URL pattern first, then Android's web URL pattern, then
 * a search URL. It returns an empty string when none of these applies. assetResponse maps URLs
 * that start with a prefix onto files in the app's assets.
 */
package io.belnetia.util;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Patterns;
import android.webkit.URLUtil;
import android.webkit.WebResourceResponse;

import app.crypto.XorDecoder;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtils {
    public static final String encoding = XorDecoder.decode(new byte[]{}, "");
    public static final String spaceReplacement = XorDecoder.decode(new byte[]{}, "");
    public static final String defaultScheme = XorDecoder.decode(new byte[]{}, "");
    public static final Pattern urlPattern = Pattern.compile(XorDecoder.decode(new byte[]{}, ""));

    public static String resolveInput(String value, boolean isSearchIfNotHost, String searchUrl) {
        String url = value.trim();
        boolean isSpace = url.contains(" ");
        Matcher m = urlPattern.matcher(url);
        if (m.matches()) {
            // Group 1 is taken as the scheme and group 2 as the rest; only the scheme is
            // lowercased.
            String scheme = m.group(1);
            String lowerScheme = scheme.toLowerCase();
            if (lowerScheme != scheme) {
                // When the scheme changed, the URL is rebuilt from the lowercased scheme and group
                // 2.
                url = lowerScheme + m.group(2);
            }

            // Spaces are replaced only when the rebuilt URL also matches the web URL pattern.
            if (isSpace && Patterns.WEB_URL.matcher(url).matches()) {
                url = url.replace(" ", spaceReplacement);
            }
        } else if (!isSpace && Patterns.WEB_URL.matcher(url).matches()) {
            // Input without spaces that looks like a host is normalized by guessUrl.
            url = URLUtil.guessUrl(url);
        } else if (isSearchIfNotHost) {
            url = URLUtil.composeSearchUrl(url, searchUrl, encoding);
        } else {
            // With search turned off, input that is neither a URL nor a host gives an empty
            // string.
            url = "";
        }
        return url;
    }

    @Nullable
    public static WebResourceResponse assetResponse(Context context, String url) {
        String assetPrefix = XorDecoder.decode(new byte[]{}, "");
        if (url.startsWith(assetPrefix)) {
            InputStream imageStream = null;
            try {
                // The asset path is formed by removing the prefix, and every occurrence is
                // removed, not only the leading one. The stream is handed to the response and is
                // not closed here.
                imageStream = context.getAssets().open(url.replace(assetPrefix, ""));
                return new WebResourceResponse(
                        XorDecoder.decode(new byte[]{}, ""),
                        XorDecoder.decode(new byte[]{}, ""),
                        imageStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Null means the URL is not an asset URL or the file could not be opened.
        return null;
    }

}
