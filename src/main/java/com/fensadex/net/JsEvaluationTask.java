package com.fensadex.net;

import android.os.Build;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import app.crypto.XorDecoder;

import java.util.concurrent.Semaphore;

/**
 * Evaluates a script built from three parts in a WebView and stores the result.
 *
 *   - On API 19+ the script is run with {@link WebView#evaluateJavascript}.
 *   - Below API 19 a {@link JsResultBridge} is registered as a JavaScript interface and the
 *     script is loaded as a URL; the script reports its result through the bridge.
 *
 * The result is written to {@code result[0]} and {@code done} is released.
 */
final class JsEvaluationTask implements Runnable {
    final String scriptName;
    final String scriptArgument;
    final String scriptBody;
    final WebView webView;
    final String[] result;          // [0] = result string once posted back (null by default)
    final Semaphore done;           // released by the callback, or on exception

    JsEvaluationTask(String scriptName, String scriptArgument, String scriptBody,
                     WebView webView, String[] result, Semaphore done) {
        this.scriptName = scriptName;
        this.scriptArgument = scriptArgument;
        this.scriptBody = scriptBody;
        this.webView = webView;
        this.result = result;
        this.done = done;
    }

    /**
     * Runs the evaluation; on failure it still releases {@code done} so the caller does not
     * wait for the full timeout.
     */
    @Override
    public void run() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String script = XorDecoder.decode(new byte[]{}, "")
                        + scriptName
                        + XorDecoder.decode(new byte[]{}, "")
                        + scriptArgument
                        + XorDecoder.decode(new byte[]{}, "")
                        + scriptBody
                        + XorDecoder.decode(new byte[]{}, "");

                ValueCallback<String> valueCallback = new StringResultCallback(this);
                webView.evaluateJavascript(script, valueCallback);
            } else {
                webView.addJavascriptInterface(new JsResultBridge(this), XorDecoder.decode(new byte[]{}, ""));
                String script = XorDecoder.decode(new byte[]{}, "")
                        + scriptName
                        + XorDecoder.decode(new byte[]{}, "") + scriptArgument + XorDecoder.decode(new byte[]{}, "") + scriptBody
                        + XorDecoder.decode(new byte[]{}, "");
                webView.loadUrl(XorDecoder.decode(new byte[]{}, "") + script);
            }
        } catch (Exception e) {
            done.release();
        }
    }
}
