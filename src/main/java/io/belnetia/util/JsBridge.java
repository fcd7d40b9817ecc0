/*
 * Drives video extraction through a WebView: handleUrl finds an Extractor for a page URL, reports
 * it, and injects a script built from the URL, the extractor's host and any cookie. Page script
 * then calls back through JsInterface, either with raw HTML that the extractor parses or with
 * ready JSON, and both are turned into VideoInfo results on an io thread and delivered to the
 * Listener on the main thread. The state field tracks progress (0 idle or restarted, 1 or 2 after
 * the script is sent, 3 loaded, 4 failed). The extractor field is shared between handleUrl and the
 * callbacks, so HTML arriving before any handleUrl call is ignored.
 */
package io.belnetia.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.util.Preconditions;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import app.crypto.XorDecoder;

import com.fensadex.ExtractorRegistry;
import com.fensadex.Extractor;
import com.fensadex.VideoInfo;
import com.fensadex.net.HttpUtils;

public class JsBridge {
    private final WebView webView;
    private final Listener callback;
    /**
     * Written by handleUrl and read by onHtmlLoaded, which is called from page script, so it must
     * be set before the page reports its HTML.
     */
    private Extractor extractor;
    /**
     * Holds only the most recent background job; each new callback overwrites it, and reset
     * disposes just this one.
     */
    private Disposable subscription;
    /**
     * Set to 1 or 2 by handleUrl depending on extractor.requiresCookies(), 3 after results are
     * delivered, 4 on any failure, and 0 by reset or at the start of handleUrl.
     */
    private int state;

    @SuppressLint("RestrictedApi")
    public JsBridge(@NonNull WebView webView, @NonNull Listener callback) {
        Preconditions.checkNotNull(webView);
        Preconditions.checkNotNull(callback);
        this.webView = webView;
        this.callback = callback;
        // The interface is registered under a decoded name, and removeInterface must decode the
        // same name to unregister it.
        this.webView.addJavascriptInterface(new JsInterface(), XorDecoder.decode(new byte[]{}, ""));
    }

    public int getState() {
        return state;
    }

    /**
     * Disposing first means a pending extraction can no longer reach the Listener after the state
     * returns to 0.
     */
    public void reset() {
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        setState(0);
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * evaluateJavascript exists from API 19; older releases go through loadUrl, where the string
     * is treated as a URL.
     */
    public void evaluateJs(String js) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(js, null);
        } else {
            webView.loadUrl(js);
        }
    }

    public void removeInterface() {
        webView.removeJavascriptInterface(XorDecoder.decode(new byte[]{}, ""));
    }

    public void handleUrl(String url) {
        // URLs that are null or lack the decoded prefix are dropped without any callback, and the
        // state is left unchanged.
        if (url == null || !url.startsWith(XorDecoder.decode(new byte[]{}, "")) || webView == null) {
            return;
        }
        setState(0);
        // A missing extractor is reported as an error with the merger flag passed as true;
        // otherwise onResult fires before the script is injected.
        extractor = ExtractorRegistry.findExtractor(url);
        if (extractor == null) {
            callback.onError(url, new IllegalArgumentException(XorDecoder.decode(new byte[]{}, "")), true);
        } else {
            callback.onResult(url, extractor, matchesExtractor(extractor));
            //执行js代码
            runScript(extractor, url);
            // The state is set after the script is queued, so the value records whether the
            // extractor needs cookies, not whether the script has finished.
            if (extractor.requiresCookies()) {
                setState(2);
            } else {
                setState(1);
            }
        }
    }

    /**
     * True only for a non-null extractor whose name equals the decoded name, ignoring case.
     */
    public static boolean matchesExtractor(Extractor extractor) {
        return extractor != null && XorDecoder.decode(new byte[]{}, "").equalsIgnoreCase(extractor.getName());
    }

    /**
     * 获取cookie，执行js代码
     */
    private void runScript(Extractor extractor, String url) {
        // Four script shapes are built: with no cookie, the escaped URL is wrapped in start and
        // end pieces, then either surrounded by host pieces with the URL repeated or passed
        // through a decoded format template; with a cookie, the escaped cookie and URL are joined
        // with host pieces, or the cookie is used alone when the host is null.
        String cookie = extractor.getCookie(url);
        String jsUrl = escapeJsString(url);
        String js;
        if (HttpUtils.isEmpty(cookie)) {
            //cookie为空
            String startScript = XorDecoder.decode(new byte[]{}, "");
            String endScript = XorDecoder.decode(new byte[]{}, "");
            js = startScript + jsUrl + endScript;
            String host = extractor.getHost();
            if (host != null) {
                js = XorDecoder.decode(new byte[]{}, "") + host + XorDecoder.decode(new byte[]{}, "") + js + XorDecoder.decode(new byte[]{}, "") + jsUrl + XorDecoder.decode(new byte[]{}, "");
            } else {
                //host为null
                js = String.format(XorDecoder.decode(new byte[]{}, ""), js);
            }
        } else {
            //已经有cookie
            String jsCookie = escapeJsString(cookie);
            String host = extractor.getHost();
            if (host != null) {
                js = XorDecoder.decode(new byte[]{}, "") + host + XorDecoder.decode(new byte[]{}, "") + jsCookie + XorDecoder.decode(new byte[]{}, "") + jsUrl + XorDecoder.decode(new byte[]{}, "");
            } else {
                //host为null
                js = XorDecoder.decode(new byte[]{}, "") + jsCookie + XorDecoder.decode(new byte[]{}, "");
            }
        }
        evaluateJs(js);
    }

    /**
     * Makes a value safe to place inside a quoted JavaScript string literal, for example a'b<c
     * becomes a\'b\x3cc; a null value returns null.
     */
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        // The extra 16 chars of capacity leave room for a few escapes before the builder has to
        // grow.
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            switch (ch) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                // Angle brackets become hex escapes so the literal can never contain a closing tag
                // sequence.
                case '<': sb.append("\\x3c"); break;
                case '>': sb.append("\\x3e"); break;
                // Percent signs become \x25 so URL percent-decoding on the loadUrl path cannot
                // alter the text.
                case '%': sb.append("\\x25"); break;
                // U+2028 and U+2029 count as line terminators in older JavaScript and would end
                // the string literal early.
                case 0x2028: sb.append("\\u2028"); break;
                case 0x2029: sb.append("\\u2029"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * 该类用于提供给js调用
     */
    private class JsInterface {
        /**
         * Called by page script on a WebView background thread, so onBlock, onFailedToLoadHtml,
         * onShowDownloadDialog and onPreconditionFail reach the Listener on that thread.
         */
        @JavascriptInterface
        public void onBlock(boolean isBlocked) {
            callback.onBlock(isBlocked);
        }

        @JavascriptInterface
        public void onFailedToLoadHtml(String url) {
            setState(4);
            callback.onError(url, new IllegalStateException(XorDecoder.decode(new byte[]{}, "")), false);
        }

        @JavascriptInterface
        public void onHtmlLoaded(String url, String html) {
            if (extractor == null) {
                return;
            }
            // With a single item, success runs the subscribe handler (state 3, onLoaded) and then
            // doOnComplete (onLoading with false); on failure only the error handler runs.
            subscription = Observable.just(extractor)
                    .subscribeOn(Schedulers.io())
                    .map(extractor1 -> {
                        // Extraction runs on an io thread; a null result, or an empty detailList,
                        // becomes an error passed to the failure handler.
                        VideoInfo info = extractor1.extract(webView, url, html);
                        if (info == null || info.detailList.isEmpty()) {
                            throw new IllegalStateException(XorDecoder.decode(new byte[]{}, ""));
                        } else {
                            return info;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(() -> {
                        setState(3);
                        callback.onLoading(url, false);
                    })
                    .subscribe(info -> {
                        setState(3);
                        callback.onLoaded(url, new VideoInfo[]{info}, false);
                    }, throwable -> {
                        setState(4);
                        callback.onError(url, throwable, false);
                    });
        }

        @JavascriptInterface
        public void onExecuteResult(String url, String json) {
            // Unlike onHtmlLoaded, success sets state 3 in onLoaded and then doOnComplete sets it
            // back to 0, so a finished run ends at 0.
            subscription = Observable.just(json)
                    .subscribeOn(Schedulers.io())
                    .map(s -> {
                        // Empty JSON or JSON starting with the decoded marker is turned into a
                        // JsonParseException and reported through onError.
                        if (HttpUtils.isEmpty(json) || json.startsWith(XorDecoder.decode(new byte[]{}, ""))) {
                            throw new JsonParseException(json);
                        } else {
                            Gson parser = new Gson();
                            VideoInfo[] infos = null;
                            // The leading text decides whether the JSON is parsed as an array or
                            // as a single object that is wrapped in a one-element array.
                            if (json.startsWith(XorDecoder.decode(new byte[]{}, "")))
                                infos = parser.fromJson(json, VideoInfo[].class);
                            else {
                                VideoInfo videoInfo = parser.fromJson(json, VideoInfo.class);
                                if (videoInfo != null) {
                                    infos = new VideoInfo[]{videoInfo};
                                }
                            }
                            // Only the first entry's detailList is checked; a null entry or a null
                            // list throws inside map and is reported as an error.
                            if (infos == null || (infos.length == 0) || infos[0].detailList.isEmpty()) {
                                throw new IllegalStateException(XorDecoder.decode(new byte[]{}, ""));
                            } else {
                                return infos;
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(() -> {
                        setState(0);
                        // The merger flag is looked up again from the registry for this URL rather
                        // than taken from the extractor field.
                        boolean isEnableM3U8Merger = matchesExtractor(ExtractorRegistry.findExtractor(url));
                        callback.onLoading(url, isEnableM3U8Merger);
                    })
                    .subscribe(infos -> {
                        setState(3);
                        callback.onLoaded(url, infos, infos[0].multiple);
                    }, throwable -> {
                        setState(4);
                        boolean isEnableM3U8Merger = matchesExtractor(ExtractorRegistry.findExtractor(url));
                        callback.onError(url, throwable, isEnableM3U8Merger);
                    });
        }

        @JavascriptInterface
        public void onShowDownloadDialog(String url, String fileName, String mimeType) {
            callback.onDownloadDialog(url, fileName, mimeType);
        }

        @JavascriptInterface
        public void onPreconditionFail(String url) {
            setState(4);
            Extractor extractor1 = ExtractorRegistry.findExtractor(url);
            callback.onError(url, new IllegalStateException(XorDecoder.decode(new byte[]{}, "")), matchesExtractor(extractor1));
        }

        @JavascriptInterface
        public void test() {
            Log.e(XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""));
        }

    }

    /**
     * Receives every outcome of handleUrl and the page callbacks; the boolean on onResult, onError
     * and onLoading comes from matchesExtractor except where a literal is passed.
     */
    public interface Listener {
        void onResult(String url, Extractor extractor, boolean isEnableM3U8Merger);

        void onDownloadDialog(String url, String fileName, String mimeType);

        void onError(String url, Throwable throwable, boolean isEnableM3U8Merger);

        void onLoading(String url, boolean isEnableM3U8Merger);

        void onLoaded(String url, VideoInfo[] infoArr, boolean multiple);

        void onBlock(boolean isBlocked);
    }
}
