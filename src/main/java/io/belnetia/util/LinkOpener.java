/*
 * Sends a URL to one specific installed app and otherwise falls back to a generic view intent.
 * openLink is the entry point: it gives up for an excluded country, then tries openInTargetApp,
 * and only then fires a fallback intent built from a decoded prefix plus the URL.
 */
package io.belnetia.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.crypto.XorDecoder;

public final class LinkOpener {

    public final static String targetPackage = XorDecoder.decode(new byte[]{}, "");
    public final static String fallbackUrlPrefix = XorDecoder.decode(new byte[]{}, "");
    public final static String targetUriPrefix = XorDecoder.decode(new byte[]{}, "");

    public static String buildTargetUri(String url) {
        // Plain concatenation with no encoding: a url of abc yields the prefix followed by abc.
        return LinkOpener.targetUriPrefix + url;
    }

    public static boolean openInTargetApp(Context context, String url) {
        try {
            // The intent is pinned to targetPackage. Any exception, such as no activity found,
            // makes this return false so the caller can fall back.
            if (AppUtils.isTargetAppInstalled(context)) {
                Intent intent = new Intent(XorDecoder.decode(new byte[]{}, ""));
                intent.setData(Uri.parse(LinkOpener.buildTargetUri(url)));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage(LinkOpener.targetPackage);
                context.startActivity(intent);
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static boolean openUriInTargetApp(Context context, String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        try {
            // The URI must already start with the decoded scheme; otherwise false is returned
            // without checking the package.
            if (uri.startsWith(XorDecoder.decode(new byte[]{}, ""))
                    && AppUtils.isTargetAppInstalled(context)) {
                Intent intent = new Intent(XorDecoder.decode(new byte[]{}, ""));
                intent.setData(Uri.parse(uri));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage(LinkOpener.targetPackage);
                context.startActivity(intent);
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    public static void openLink(Context context, String url) {
        if (AppUtils.isExcludedCountry()) {
            return;
        }
        if (openInTargetApp(context, url)) {
            return;
        }
        // This start has no try block, so an exception here reaches the caller.
        Intent intent = new Intent(XorDecoder.decode(new byte[]{}, ""),
                Uri.parse(LinkOpener.fallbackUrlPrefix + url));
        context.startActivity(intent);
    }
}
