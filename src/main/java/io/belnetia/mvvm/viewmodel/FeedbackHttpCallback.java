package io.belnetia.mvvm.viewmodel;

import app.crypto.XorDecoder;

import cn.uc.android.library.easylog.Logger;

import d.P;
import d.i;
import d.j;

import java.io.IOException;

class FeedbackHttpCallback implements j {

    final FeedbackViewModel owner;

    final FeedbackViewModel.FeedbackCallback callback;

    FeedbackHttpCallback(FeedbackViewModel owner, FeedbackViewModel.FeedbackCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void a(i call, IOException e) {
        callback.onFailure();
    }

    @Override
    public void a(i call, P response) {
        Logger.info(XorDecoder.decode(new byte[]{}, ""), response.t());
        callback.onSuccess();
    }
}
