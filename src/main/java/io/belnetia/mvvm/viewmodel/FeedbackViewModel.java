/*
 * Sends user feedback to a server as JSON. submitFeedback packs the text, the contact, the Android
 * SDK level, the device model and the network type into a Feedback object. It serialises that with
 * Gson and posts it through the shared OkHttp client. The result reaches the caller's
 * FeedbackCallback through a FeedbackHttpCallback built with this model.
 */
package io.belnetia.mvvm.viewmodel;

import app.crypto.XorDecoder;
import android.app.Application;
import android.os.Build;
import android.support.annotation.NonNull;

import com.google.gson.Gson;

import cn.uc.android.lib.valuebinding.mvvm.BaseAndroidViewModel;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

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
        String json = new Gson().toJson(feedback);
        Request.Builder builder = new Request.Builder();
        builder.url(XorDecoder.decode(new byte[]{}, ""));
        builder.addHeader(XorDecoder.decode(new byte[]{}, "")
                ,XorDecoder.decode(new byte[]{}, ""));
        RequestBody body = RequestBody.create(MediaType.parse(XorDecoder.decode(new byte[]{}, ""))
                ,json);
        builder.post(body);
        Request request = builder.build();
        // enqueue runs the call off the calling thread, so this method returns before any callback
        // fires.
        HttpClientHolder.getClient().newCall(request)
                .enqueue(new FeedbackHttpCallback(this, callback));
    }

    /**
     * Result hook for submitFeedback; neither method carries data.
     */
    public interface FeedbackCallback{
        void onSuccess();
        void onFailure();
    }
}
