/*
 * Owns one tab: a WebView inside a SwipeRefreshLayout, a JsBridge that runs extraction on page
 * URLs, and the page's URL, title, favicon, progress and extracted VideoInfo results. WebView and
 * bridge callbacks update this state and pass on to a single WebViewListener. With no listener
 * attached, most of them are queued as Runnables in pendingActions and replayed in order by
 * setListener; progress, errors, custom views and block notices are passed on only while a
 * listener is attached. open checks ResultCache before asking the bridge, and onLoaded fills that
 * cache. destroy must be the last call on the page.
 */
package io.belnetia.pojo;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import app.crypto.XorDecoder;

import com.fensadex.Logs;
import com.fensadex.ExtractorRegistry;
import com.fensadex.VideoInfo;
import com.fensadex.Extractor;

import io.belnetia.analytics.AnalyticsTracker;
import io.belnetia.common.ui.CustomWebView;
import io.belnetia.util.JsBridge;
import io.belnetia.util.UserAgentHelper;
import io.belnetia.util.ResultCache;
import io.belnetia.util.WebViewHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BrowserPage implements JsBridge.Listener {

    public static final String TEXT = XorDecoder.decode(new byte[]{}, "");
    private Bitmap favicon;
    private String title;
    private String url;
    private String uniqueId;

    /**
     * A free string written by setExtra and read by getExtra; nothing here interprets it.
     */
    private String extra;
    /**
     * The last value from onProgressChanged; setListener sends it to a newly attached listener.
     */
    private int progress;
    /**
     * Extraction results for the current URL: onLoaded sets them only when its base matches the
     * URL, and reset clears them.
     */
    private VideoInfo[] resources;

    private SwipeRefreshLayout refreshLayout;
    private WebView webView;
    private JsBridge bridge;
    /**
     * Set and read by callers; destroy clears it.
     */
    private BrowserPage parent;
    /**
     * Listener calls held back while no listener is attached. setListener runs and empties them,
     * and clearing the listener or destroying the page drops them.
     */
    private List<Runnable> pendingActions = new ArrayList<>();
    private WebViewListener listener;

    public BrowserPage(Activity activity, String url) {
        // The stored URL is passed through restoreUserAgent first, as updateUrl also does.
        this.url = UserAgentHelper.restoreUserAgent(activity, url);
        // Joins the current time in milliseconds and the identity hash as decimal text; for
        // example, 1000 and 42 give 100042.
        this.uniqueId = String.valueOf(System.currentTimeMillis()) + String.valueOf(this.hashCode());
        webView = new CustomWebView(activity);
        refreshLayout = new SwipeRefreshLayout(activity);

        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The WebView sits inside the refresh layout, so getView returns the layout, and a pull
        // reloads the page.
        refreshLayout.addView(webView);
        this.bridge = new JsBridge(webView, this);

        webView.setWebViewClient(new ViewClient());
        webView.setWebChromeClient(new ChromeClient());

        refreshLayout.setOnRefreshListener(() -> webView.reload());
        // Posted so that WebViewHelper's onPause runs after construction, on the view's message
        // queue; destroy applies the matching onResume before teardown.
        webView.post(() -> {
            WebViewHelper.getInstance().onPause(webView);
        });
    }

    public String getPageTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public VideoInfo[] getResources() {
        return resources;
    }

    public View getView() {
        return refreshLayout;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Back first stops a load in progress and only then walks history. It returns false when there
     * is neither, so the caller can handle back itself.
     */
    public boolean goBack() {
        if (isPageLoading()) {
            webView.stopLoading();
            return true;
        }
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    public boolean isLoading() {
        return bridge.getState() == 3;
    }

    public boolean isFinished() {
        return bridge.getState() == 4;
    }

    /**
     * True whenever WebView progress is below 100, so a page at 99 still counts as loading.
     */
    public boolean isPageLoading() {
        return webView.getProgress() < 100;
    }

    public void load() {
        webView.loadUrl(url);
    }

    /**
     * Uses the URL as the title when no title has arrived yet.
     */
    public void ensureTitle() {
        if (TextUtils.isEmpty(title)) {
            title = url;
        }
    }

    /**
     * The WebView is detached, queued actions and results are dropped, the bridge interface is
     * removed and both clients are cleared before the WebView is destroyed, so its later callbacks
     * no longer reach this page. The page must not be used afterwards.
     */
    public void destroy() {
        WebViewHelper.getInstance().onResume(webView);
        ViewParent vp = webView.getParent();
        if (vp != null) {
            ViewGroup vg = (ViewGroup) vp;
            vg.removeView(webView);
        }
        pendingActions.clear();
        reset();
        bridge.removeInterface();
        setParent(null);
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.loadUrl(XorDecoder.decode(new byte[]{}, ""));
        webView.destroy();
    }

    /**
     * pauseTimers acts on all WebViews in the process, not just this one.
     */
    public void pause() {
        webView.onPause();
        webView.pauseTimers();
    }

    /**
     * resumeTimers likewise restarts timers for every WebView in the process.
     */
    public void resume() {
        webView.onResume();
        webView.resumeTimers();
    }

    /**
     * Below progress 100 a refresh only stops the load; at 100 it reloads and requests focus.
     */
    public void refresh() {
        // in some cases we just want to stop loading webview
        if (webView.getProgress() < 100) {
            webView.stopLoading();
        } else {
            webView.reload();
            webView.requestFocus();
        }
    }

    /**
     * Drops the extraction results and resets the bridge, so a later open can fill them afresh.
     */
    public void reset() {
        resources = null;
        bridge.reset();
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Records the URL first; onLoaded compares against getUrl, so cached results for this URL are
     * accepted. Cached VideoInfo goes through onLoaded with a success flag from matching the URL's
     * extractor; with nothing cached, the bridge processes the URL.
     */
    public void open(String url) {
        this.url = url;
        VideoInfo[] entries = ResultCache.getEntries(url);
        if (entries != null) {
            onLoaded(url, entries,
                    JsBridge.matchesExtractor(ExtractorRegistry.findExtractor(url)));
        } else {
            bridge.handleUrl(url);
        }
    }

    public void setParent(BrowserPage parent) {
        this.parent = parent;
    }

    public BrowserPage getParent() {
        return parent;
    }

    /**
     * Busy while loading or while there is history to go back to.
     */
    public boolean isBusy() {
        return isPageLoading() || webView.canGoBack();
    }

    public Bitmap getFavicon() {
        return favicon;
    }

    /**
     * Attaching a listener replays the queued actions in arrival order, removing each one after it
     * runs, and then sends the stored progress. Clearing the listener empties the queue at that
     * moment, and later events queue again until the next listener arrives.
     */
    public void setListener(WebViewListener listener) {
        this.listener = listener;
        if (this.listener == null) {
            pendingActions.clear();
        } else {
            Iterator<Runnable> iterator = pendingActions.iterator();
            while (iterator.hasNext()) {
                iterator.next().run();
                iterator.remove();
            }
            this.listener.onProgressChanged(webView, progress);
        }
    }

    public String getTitle() {
        return title;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getExtra() {
        return extra;
    }

    public int getState() {
        return bridge.getState();
    }

    public void executeScript(String script) {
        bridge.evaluateJs(script);
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        webView.setDownloadListener(downloadListener);
    }

    /**
     * Unlike open, this starts a fresh load of the adjusted URL.
     */
    public void updateUrl(String url) {
        this.url = UserAgentHelper.restoreUserAgent(webView.getContext(), url);
        load();
    }

    /**
     * A result for a URL other than the current one is dropped. Otherwise an analytics event
     * chosen by success is reported, and the result is delivered now or queued.
     */
    @Override
    public void onResult(String base, Extractor extractor, boolean success) {
        if (!base.equals(getUrl())) {
            return;
        }
        if (success) {
            AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""),
                    XorDecoder.decode(new byte[]{}, ""), Logs.summarize(base));
        } else {
            AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""),
                    XorDecoder.decode(new byte[]{}, ""), Logs.summarize(base));
        }

        Runnable runnable = () -> {
            if (listener != null) {
                listener.onResult(base, extractor, success);
            }
        };
        if (listener != null) {
            runnable.run();
        } else {
            pendingActions.add(runnable);
        }
    }

    @Override
    public void onLoaded(String base, VideoInfo[] infos, boolean success) {
        // Results are cached under base before the URL check, so results for a page already left
        // are reused when open meets that URL again.
        ResultCache.putEntries(base, infos);
        if (!base.equals(getUrl())) {
            if (success) {
                AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""),
                        XorDecoder.decode(new byte[]{}, ""), Logs.summarize(base));
            } else {
                AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""),
                        XorDecoder.decode(new byte[]{}, ""), Logs.summarize(base));
            }
            return;
        } else {
            if (success) {
                AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""),
                        XorDecoder.decode(new byte[]{}, ""), Logs.summarize(base));
            } else {
                AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""),
                        XorDecoder.decode(new byte[]{}, ""), Logs.summarize(base));
            }
        }
        // Only results for the current URL are kept on the page and passed on.
        resources = infos;
        Runnable runnable = () -> {
            if (listener != null) {
                if (success) {
                    AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""),
                            XorDecoder.decode(new byte[]{}, ""), Logs.summarize(base));
                } else {
                    AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""),
                            XorDecoder.decode(new byte[]{}, ""), Logs.summarize(base));
                }
                listener.onLoaded(base, infos, success);
            }
        };
        if (listener != null) {
            runnable.run();
        } else {
            pendingActions.add(runnable);
        }
    }

    @Override
    public void onError(String base, Throwable error, boolean success) {
        // Every error is logged with its URL before the URL check decides whether the listener
        // hears of it.
        Logs.getLogger().logExceptionFor(error, base);
        if (!base.equals(getUrl())) {
            if (success) {
                AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""),
                        XorDecoder.decode(new byte[]{}, ""), Logs.summarize(base));
            } else {
                AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""),
                        XorDecoder.decode(new byte[]{}, ""), Logs.summarize(base));
            }
            return;
        } else {
            if (success) {
                AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""),
                        XorDecoder.decode(new byte[]{}, ""), Logs.summarize(base));
            } else {
                AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""),
                        XorDecoder.decode(new byte[]{}, ""), Logs.summarize(base));
            }
        }
        Runnable runnable = () -> {
            if (listener != null) {
                listener.onError(base, error, success);
            }
        };
        if (listener != null) {
            runnable.run();
        } else {
            pendingActions.add(runnable);
        }
    }

    @Override
    public void onLoading(String base, boolean success) {
        if (success) {
            AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""),
                    XorDecoder.decode(new byte[]{}, ""), Logs.summarize(base));
        } else {
            AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""),
                    XorDecoder.decode(new byte[]{}, ""), Logs.summarize(base));
        }
        Runnable runnable = () -> {
            if (listener != null) {
                listener.onLoading(base, success);
            }
        };
        if (listener != null) {
            runnable.run();
        } else {
            pendingActions.add(runnable);
        }
    }

    @Override
    public void onDownloadDialog(String url, String filename, String mime) {
        Runnable runnable = () -> {
            if (listener != null) {
                listener.onDownloadDialog(url, filename, mime);
            }
        };
        if (listener != null) {
            runnable.run();
        } else {
            pendingActions.add(runnable);
        }
    }

    /**
     * Block notices are not queued; with no listener attached they are dropped.
     */
    @Override
    public void onBlock(boolean isBlocked) {
        if (listener != null) {
            listener.onBlock(isBlocked);
        }
    }

    /**
     * Passes on navigation callbacks. Each records the new URL on the page before the listener
     * hears of it, so getUrl follows redirects and history moves even while no listener is
     * attached.
     */
    private class ViewClient extends WebViewClient {

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            BrowserPage.this.url = url;
            Runnable runnable = () -> {
                if (listener != null) {
                    listener.onDoUpdateVisitedHistory(view, url, isReload);
                }
            };
            if (listener != null) {
                runnable.run();
            } else {
                pendingActions.add(runnable);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            BrowserPage.this.url = url;
            // A finished load also stops the pull-to-refresh spinner.
            refreshLayout.setRefreshing(false);
            Runnable runnable = () -> {
                // The WebView loads the decoded URL only when this Runnable runs, before the
                // listener's onPageFinished, so a page without a listener does this when one is
                // attached.
                view.loadUrl(XorDecoder.decode(new byte[]{}, ""));
                if (listener != null) {
                    listener.onPageFinished(view, url);
                }
            };
            if (listener != null) {
                runnable.run();
            } else {
                pendingActions.add(runnable);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap icon) {
            super.onPageStarted(view, url, icon);
            BrowserPage.this.url = url;
            Runnable runnable = () -> {
                if (listener != null) {
                    listener.onPageStarted(view, url, icon);
                }
            };
            if (listener != null) {
                runnable.run();
            } else {
                pendingActions.add(runnable);
            }
        }

        /**
         * This overload and WebResourceError's getErrorCode and getDescription exist only from API
         * 23 on.
         */
        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            if (listener != null) {
                listener.onReceivedError(view, request, error.getErrorCode(),
                        error.getDescription());
            }
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (listener != null) {
                    // HTTP errors reach the listener through the same onReceivedError as network
                    // errors, with the status code as the error code and the reason phrase as the
                    // description.
                    listener.onReceivedError(view, request, errorResponse.getStatusCode(),
                            errorResponse.getReasonPhrase());
                }
            }
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Feeds into the String overload, so the listener's host filter applies to both
                // forms of the callback.
                return shouldInterceptRequest(view, request.getUrl().toString());
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (listener != null) {
                return listener.shouldOverrideUrlLoading(view, url);
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // A non-null response from the listener replaces the network load; otherwise the
            // default handling applies.
            if (listener != null) {
                WebResourceResponse response = listener.shouldInterceptRequest(view, url);
                if (response != null) {
                    return response;
                }
            }
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Routes to the String overload, so the listener decides for both forms.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }
    }

    /**
     * Passes on chrome callbacks: title and icon are stored on the page and queued while no
     * listener is attached, progress is stored for setListener, and the rest are passed on only
     * while a listener is attached.
     */
    private class ChromeClient extends WebChromeClient {

        @Nullable
        @Override
        public View getVideoLoadingProgressView() {
            // An empty full-size frame stands in for the video loading view.
            FrameLayout frameLayout = new FrameLayout(webView.getContext());
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            return frameLayout;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (listener != null) {
                return listener.onConsoleMessage(consoleMessage);
            }
            return false;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            if (listener != null) {
                return listener.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
            }
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // No page gets the location unasked (the app holds no location permission to ask with)
            callback.invoke(origin, false, false);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            if (listener != null) {
                listener.onHideCustomView();
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Stored so that setListener can send the latest progress to a listener attached
            // later.
            progress = newProgress;
            if (listener != null) {
                listener.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
            favicon = icon;
            Runnable runnable = () -> {
                if (listener != null) {
                    listener.onReceivedIcon(view, icon);
                }
            };
            if (listener != null) {
                runnable.run();
            } else {
                pendingActions.add(runnable);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            BrowserPage.this.title = title;
            Runnable runnable = () -> {
                if (listener != null) {
                    listener.onReceivedTitle(view, title);
                }
            };
            if (listener != null) {
                runnable.run();
            } else {
                pendingActions.add(runnable);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            if (listener != null) {
                listener.onShowCustomView(view, callback);
            }
        }
    }
}
