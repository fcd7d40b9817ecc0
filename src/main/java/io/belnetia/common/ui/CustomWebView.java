/*
 * Configures a WebView subclass once at construction: the single constructor calls
 * configureSettings. That method turns on JavaScript, DOM storage, databases and the app cache,
 * picks the layer type and layout algorithm by SDK level, points every storage path at one folder
 * under the external cache directory, and appends a fixed suffix to the user agent.
 */
package io.belnetia.common.ui;

import android.content.Context;
import android.os.Build;
import android.webkit.WebSettings;

import app.crypto.XorDecoder;

import java.io.File;

public class CustomWebView extends NestedScrollWebView {

    /**
     * Decoded once when the class loads and appended to the platform's default user agent at the
     * end of configureSettings.
     */
    private static final String userAgentSuffix =
            XorDecoder.decode(new byte[] {}, "");

    public CustomWebView(Context context) {
        super(context);
        configureSettings();
    }

    private void configureSettings() {
        WebSettings settings = getSettings();
        // Runs only on API 17 and below and removes a JavaScript interface by its decoded name.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            removeJavascriptInterface(
                    XorDecoder.decode(new byte[] {}, ""));
        }
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(false);
        settings.setSavePassword(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // API 21 and up also sets mixed-content compatibility mode; API 19 and up uses a hardware
        // layer, while lower levels use a software layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            setLayerType(LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setLayerType(LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        settings.setTextZoom(100);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setSupportMultipleWindows(false);
        settings.setBlockNetworkImage(false);
        settings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        } else {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(false);
        settings.setDomStorageEnabled(true);
        settings.setNeedInitialFocus(true);
        settings.setDefaultTextEncodingName(XorDecoder.decode(new byte[] {}, ""));
        settings.setDefaultFontSize(16);
        settings.setMinimumFontSize(12);
        settings.setGeolocationEnabled(true);
        // The same folder serves as the geolocation, database and app-cache path. The result of
        // mkdirs is not checked, so the path is set even if the folder could not be created.
        File dir =
                new File(getContext().getExternalCacheDir(), XorDecoder.decode(new byte[] {}, ""));
        dir.mkdirs();
        String databasePath = dir.getAbsolutePath();
        settings.setGeolocationDatabasePath(databasePath);
        settings.setDatabasePath(databasePath);
        settings.setAppCachePath(databasePath);
        // Long.MAX_VALUE sets no practical size limit on the app cache.
        settings.setAppCacheMaxSize(Long.MAX_VALUE);
        settings.setUserAgentString(getSettings().getUserAgentString().concat(userAgentSuffix));
    }
}
