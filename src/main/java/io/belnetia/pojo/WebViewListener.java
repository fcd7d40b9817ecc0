/*
 * Gathers WebView client and chrome events into one interface that also extends JsBridge.Listener,
 * so a single implementer handles both page lifecycle callbacks and the JavaScript bridge.
 */
package io.belnetia.pojo;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import io.belnetia.util.JsBridge;

public interface WebViewListener extends JsBridge.Listener {
	void onProgressChanged(final WebView view, final int newProgress);

	void onReceivedTitle(final WebView view, final String title);

	void onReceivedIcon(final WebView view, final Bitmap icon);

	void onPageStarted(final WebView view, final String url, final Bitmap favicon);

	void onPageFinished(final WebView view, final String url);

	void onDoUpdateVisitedHistory(final WebView view, final String url, final boolean isReload);

	/**
	 * Paired with onHideCustomView; the callback is passed along so the implementer can end the
	 * custom view when done.
	 */
	void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

	void onHideCustomView();

	boolean shouldOverrideUrlLoading(WebView webView, String url);

	/**
	 * As in WebChromeClient.onCreateWindow, resultMsg is the message that must be completed with
	 * the new WebView to open the window.
	 */
	boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg);

	/**
	 * Receives the request object together with a separate error code and description.
	 */
	void onReceivedError(WebView webview, WebResourceRequest webResourceRequest, int errorCode, CharSequence description);

	boolean onConsoleMessage(ConsoleMessage consoleMessage);

	/**
	 * Receives only the url string, not the full WebResourceRequest.
	 */
	WebResourceResponse shouldInterceptRequest(WebView webView, final String url);
}
