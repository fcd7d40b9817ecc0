/*
 * Sends a URL from the app to an outside handler. openLink first tries openMailOrFile, which
 * handles three kinds of URL: mail links, URLs with one decoded prefix that are parsed as intent
 * URIs, and file URLs. Only when that returns false does openLink try openIntentUri. openIntentUri
 * refuses URLs that contain certain decoded substrings, parses the rest as intent URIs and starts
 * a matching activity. If nothing matches but the intent names a package, it starts an intent
 * built from that package name instead. Each method returns true when it dealt with the URL and
 * false when the caller still has to.
 */
package io.belnetia.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.MailTo;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.webkit.URLUtil;

import app.crypto.XorDecoder;

import com.file.manager.activities.FileManagerActivity;

import io.fusiond.R;

import java.io.File;
import java.net.URISyntaxException;
import java.util.List;
import java.util.regex.Pattern;

public class IntentLauncher {

    /**
     * Removed from a file URL in openMailOrFile to get the filesystem path handed to File.
     */
    public static final String fileUrlPrefix = XorDecoder.decode(new byte[]{}, "");
    /**
     * When the whole URL matches this pattern, openIntentUri launches only if hasWebHandler finds
     * a handler whose filter declares a data authority.
     */
    private static final Pattern appSchemePattern = Pattern.compile(XorDecoder.decode(new byte[]{}, ""));

    /**
     * A mail or file URL always returns true, even when the file is missing, because the snackbar
     * counts as handling it. For the prefixed case, a parse failure or no matching activity
     * returns false.
     */
    public static boolean openMailOrFile(Activity activity, String url) {
        if (MailTo.isMailTo(url)) {
            MailTo mailTo = MailTo.parse(url);
            // This startActivity is not inside a try, so an ActivityNotFoundException here reaches
            // the caller.
            activity.startActivity(createMailIntent(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc()));
            return true;
        } else if (url.startsWith(XorDecoder.decode(new byte[]{}, ""))) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(XorDecoder.decode(new byte[]{}, ""));
                // Clearing the component and selector stops the parsed URI from naming an explicit
                // target, so the system resolves the intent from its action, data and categories.
                intent.setComponent(null);
                intent.setSelector(null);
                activity.startActivity(intent);
                return true;
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return false;
        } else if (URLUtil.isFileUrl(url)) {
            // Example: fileUrlPrefix followed by /sdcard/x.pdf becomes File("/sdcard/x.pdf"), and
            // the file manager opens its parent directory, /sdcard.
            File file = new File(url.replace(fileUrlPrefix, ""));
            if (file.exists()) {
                FileManagerActivity.start(activity, file.getParent());
            } else {
                UiUtils.showSnackbar(activity, R.string.message_open_download_fail);
            }
            return true;
        }
        return false;
    }

    /**
     * Every exception from parsing, resolving or launching is caught and gives false, so callers
     * only see a boolean.
     */
    public static boolean openIntentUri(Activity activity, String url) {
        // Before any parsing, this refuses URLs that contain the first decoded substring without
        // starting with the second, and URLs that contain any of the other four.
        if (url != null && ((url.contains(XorDecoder.decode(new byte[]{}, "")) && !url.startsWith(XorDecoder.decode(new byte[]{}, ""))) || url.contains(XorDecoder.decode(new byte[]{}, "")) || url.contains(XorDecoder.decode(new byte[]{}, "")) || url.contains(XorDecoder.decode(new byte[]{}, "")) || url.contains(XorDecoder.decode(new byte[]{}, "")))) {
            return false;
        }
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(XorDecoder.decode(new byte[]{}, ""));
            intent.setComponent(null);
            intent.setSelector(null);

            PackageManager packageManager = activity.getPackageManager();
            // Verify it resolves
            ResolveInfo info = packageManager.resolveActivity(intent, 0);

            // When no activity resolves and the intent names a package, a new intent is launched
            // whose data is a decoded prefix plus that package name. With no package, the URL is
            // left unhandled.
            if (info == null) {
                String packageName = intent.getPackage();
                if (packageName != null) {
                    intent = new Intent(XorDecoder.decode(new byte[]{}, ""), Uri.parse(XorDecoder.decode(new byte[]{}, "")
                            + packageName));
                    intent.addCategory(XorDecoder.decode(new byte[]{}, ""));
                    activity.startActivity(intent);
                    return true;
                }
                return false;
            }

            if (appSchemePattern.matcher(url).matches() && !hasWebHandler(activity, intent)) {
                return false;
            }

            // With a negative request code no result is expected. startActivityIfNeeded returns
            // false when this app's own activity would handle the intent, so the caller can deal
            // with the URL itself.
            if (activity.startActivityIfNeeded(intent, -1)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean openLink(Activity activity, String url) {
        return openMailOrFile(activity, url) || openIntentUri(activity, url);
    }

    /**
     * Returns true on the first resolved handler whose filter lists at least one data authority.
     * Entries without filter information are skipped, and a null or empty list gives false.
     */
    private static boolean hasWebHandler(Context context, @NonNull Intent intent){
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> handlers = packageManager.queryIntentActivities(intent,
                PackageManager.GET_RESOLVED_FILTER);

        if (handlers == null || handlers.isEmpty()) return false;
        for (ResolveInfo resolveInfo : handlers) {
            IntentFilter filter = resolveInfo.filter;
            if (filter == null) continue;
            if (filter.countDataAuthorities() == 0) continue;
            return true;
        }
        return false;
    }

    /**
     * Builds but does not start the intent. The recipient goes in as a one-element array, while
     * body, subject and cc are plain string extras passed through unchanged, null included.
     */
    @NonNull
    public static Intent createMailIntent(String to, String subject, String body, String cc) {
        Intent it = new Intent(XorDecoder.decode(new byte[]{}, ""));
        it.putExtra(XorDecoder.decode(new byte[]{}, ""), new String[]{to});
        it.putExtra(XorDecoder.decode(new byte[]{}, ""), body);
        it.putExtra(XorDecoder.decode(new byte[]{}, ""), subject);
        it.putExtra(XorDecoder.decode(new byte[]{}, ""), cc);
        it.setType(XorDecoder.decode(new byte[]{}, ""));
        return it;
    }
}
