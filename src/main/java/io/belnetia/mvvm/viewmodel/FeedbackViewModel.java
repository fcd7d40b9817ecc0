package io.belnetia.mvvm.viewmodel;

import app.crypto.XorDecoder;
import android.app.Application;
import android.os.Build;
import android.support.annotation.NonNull;

import b.c.b.q;

import cn.uc.android.lib.valuebinding.mvvm.BaseAndroidViewModel;

import d.F;
import d.L;
import d.O;

import io.belnetia.util.HttpClientHolder;
import io.belnetia.util.NetworkTypes;
import io.belnetia.pojo.Feedback;

public class FeedbackViewModel extends BaseAndroidViewModel {

    public FeedbackViewModel(@NonNull Application application) {
        super(application);
    }

    public void submitFeedback(String content,String contact,FeedbackCallback callback){
        Feedback feedback = new Feedback(XorDecoder.decode(new byte[]{}, ""),content,contact,
                Build.VERSION.SDK_INT, Build.MODEL,
                NetworkTypes.getNetworkType(getContext()));
        String json = new q().a(feedback);
        L.a_2 builder = new L.a_2();
        builder.b(XorDecoder.decode(new byte[]{}, ""));
        builder.b(XorDecoder.decode(new byte[]{}, "")
                ,XorDecoder.decode(new byte[]{}, ""));
        O body = O.a(F.a(XorDecoder.decode(new byte[]{}, ""))
                ,json);
        builder.a(body);
        L request = builder.a();
        HttpClientHolder.getClient().a(request)
                .a(new FeedbackResponseCallback(this, callback));
    }

    public interface FeedbackCallback{
        void onSuccess();
        void onFailure();
    }
}
