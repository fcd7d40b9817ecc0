package io.belnetia.mvvm.viewmodel;

import app.crypto.a_2;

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
        Logger.info(a_2.a(new byte[]{}, ""), response.t());
        callback.onSuccess();
    }
}
