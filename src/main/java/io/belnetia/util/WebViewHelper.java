/*
 * getInstance creates the one instance on its first call and checks again inside a lock on the
 * class, so callers that race share the same object. onPause and onResume take a WebView but have
 * empty bodies.
 */
package io.belnetia.util;

import android.webkit.WebView;

/**
 * A singleton whose methods currently do nothing.
 */
public class WebViewHelper {

    /**
     * Null until the first call to getInstance.
     */
    private static WebViewHelper instance;

    public static WebViewHelper getInstance() {
        if (instance == null) {
            synchronized (WebViewHelper.class) {
                if (instance == null) {
                    instance = new WebViewHelper();
                }
            }
        }
        return instance;
    }

    public void onPause(WebView webview) {
    }

    public void onResume(WebView webview) {
    }
}
