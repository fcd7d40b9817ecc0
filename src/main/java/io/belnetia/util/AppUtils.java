/*
 * Gathers static Android helpers: opening a file in an external viewer, keeping a per-install
 * identifier in preferences, reading this package's version code, checking whether packages are
 * installed, and checking the locale country. The methods share no state except the preference
 * entry that holds the install identifier. isTargetAppInstalled just passes a decoded package name
 * to isPackageInstalled.
 */
package io.belnetia.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import app.crypto.XorDecoder;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

public class AppUtils {


    public static void openFile(File file, Context context) {
        // Does nothing when the file is missing or the context is null, and the caller gets no
        // signal that nothing was opened.
        if (file.exists() && context != null) {
            Intent intent = new Intent(XorDecoder.decode(new byte[]{}, ""));
            // Below API 24 a file URI and the new-task flag are used. From 24 on the file is
            // shared through FileProvider as a content URI, and setFlags leaves only the read
            // grant set.
            if (Build.VERSION.SDK_INT < 24) {
                intent.setDataAndType(Uri.fromFile(file), XorDecoder.decode(new byte[]{}, ""));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(context,
                        XorDecoder.decode(new byte[]{}, ""), file);
                intent.setDataAndType(contentUri, XorDecoder.decode(new byte[]{}, ""));
            }
            context.startActivity(intent);
        }
    }

    public static String getInstallId(Context context) {
        String id = PrefsHelper.getString(context, XorDecoder.decode(new byte[]{}, ""));
        // A missing or empty stored value makes a fresh random UUID, which is saved, so later
        // calls return the same identifier until the preference is cleared.
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            PrefsHelper.putString(context, XorDecoder.decode(new byte[]{}, ""), id);
        }
        return id;
    }

    public static int getVersionCode(Context context) {
        // Stays 0 if the lookup throws NameNotFoundException.
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS)
                    .versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static boolean isTargetAppInstalled(Context context) {
        return AppUtils.isPackageInstalled(context,
                XorDecoder.decode(new byte[]{},
                        ""));
    }

    public static String getLocaleCountry(Context context) {
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        // A null context or an empty name gives false, and so does any exception from the lookup.
        if (context != null && !TextUtils.isEmpty(packageName)) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                if (info != null) {
                    return true;
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    public static boolean isExcludedCountry() {
        // Uses the JVM default locale, not the resources configuration that getLocaleCountry
        // reads, and compares without regard to case.
        if (Locale.getDefault().getCountry().equalsIgnoreCase(XorDecoder.decode(new byte[]{}, ""))) {
            return true;
        } else {
            return false;
        }
    }
}
