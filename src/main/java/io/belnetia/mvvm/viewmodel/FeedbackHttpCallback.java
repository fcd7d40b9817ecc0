/*
 * Adapts an OkHttp call result to the feedback callback. Transport failures and non-2xx responses
 * both end in onFailure, and a successful response ends in onSuccess after the response message is
 * logged.
 */
package io.belnetia.mvvm.viewmodel;

import app.crypto.XorDecoder;

import cn.uc.android.library.easylog.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

class FeedbackHttpCallback implements Callback {

    final FeedbackViewModel owner;

    final FeedbackViewModel.FeedbackCallback callback;

    FeedbackHttpCallback(FeedbackViewModel owner, FeedbackViewModel.FeedbackCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        callback.onFailure();
    }

    @Override
    public void onResponse(Call call, Response response) {
        Logger.info(XorDecoder.decode(new byte[]{}, ""), response.message());
        // isSuccessful covers status codes 200 to 299, so a 404 reaches onFailure here rather than
        // through onFailure(Call, IOException).
        if (response.isSuccessful()) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }
}
