package com.fensadex.net;

import android.webkit.JavascriptInterface;

/** JavaScript interface through which the script reports its result below API 19. */
class JsResultBridge {
    final JsEvaluationTask task;

    JsResultBridge(JsEvaluationTask task) {
        this.task = task;
    }

    @JavascriptInterface
    public void onJsResult(String value) {
        task.result[0] = value;
        task.done.release();
    }
}
