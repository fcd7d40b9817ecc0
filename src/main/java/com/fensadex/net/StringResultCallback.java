package com.fensadex.net;

import android.webkit.ValueCallback;

/** Receives the result of {@code evaluateJavascript} and hands it to the waiting task. */
class StringResultCallback implements ValueCallback<String> {
    final JsEvaluationTask task;

    StringResultCallback(JsEvaluationTask task) {
        this.task = task;
    }

    @Override
    public void onReceiveValue(String value) {
        task.result[0] = value;
        task.done.release();
    }
}
