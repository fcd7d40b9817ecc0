/*
 * Runs one update check per call. The listener hears onStart at once on the caller's thread. The
 * request then runs on an RxJava io thread, and the result or the error comes back on the Android
 * main thread with the caller's channel echoed. The class has no mutable fields, so checks share
 * nothing between them.
 */
package io.belnetia.update;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import io.belnetia.pojo.UpdateInfo;
import io.belnetia.util.AppUtils;
import io.belnetia.util.HttpClientHolder;
import io.belnetia.util.PrefsHelper;
import io.fusiond.R;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the update server whether a build newer than this one exists. The server's address is the
 * setting {@link #SERVER_URL_KEY} (default: the string resource update_server_url); the request
 * carries this build's version code, and the server answers with the newer build's
 * {@link UpdateInfo} (RC4-hex fields) or with no content when there is none.
 */
public class UpdateManager {

    public static final String SERVER_URL_KEY = "update_server_url";

    private static final UpdateManager instance = new UpdateManager();

    /**
     * Every callback gets the channel that was passed to checkUpdate, so a caller can tell apart
     * checks it started from different places.
     */
    public interface UpdateListener {
        void onStart(int fromChannel);

        void onSuccess(int fromChannel, UpdateInfo updateInfo);

        void onError(int fromChannel, Throwable e);
    }

    /** The server has no build newer than this one. */
    public static class UpdateException extends Exception {
        public UpdateException(String message) {
            super(message);
        }
    }

    public static UpdateManager getInstance() {
        return instance;
    }

    public void checkUpdate(Activity activity, int channel, UpdateListener listener) {
        // Only the application context goes into the background work, so the request never holds
        // the activity.
        final Context context = activity.getApplicationContext();
        listener.onStart(channel);
        // fromCallable runs requestUpdate when subscribed; an UpdateException, an IOException or a
        // parse failure all end in onError.
        Single.fromCallable(() -> requestUpdate(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> listener.onSuccess(channel, info), e -> listener.onError(channel, e));
    }

    private UpdateInfo requestUpdate(Context context) throws Exception {
        // A server address saved in preferences overrides the built-in string resource.
        String serverUrl = PrefsHelper.getString(context, SERVER_URL_KEY, context.getString(R.string.update_server_url));
        // HttpUrl.get throws IllegalArgumentException for a malformed address, and that too
        // reaches onError.
        HttpUrl url = HttpUrl.get(serverUrl).newBuilder()
                .addQueryParameter("versionCode", String.valueOf(AppUtils.getVersionCode(context)))
                .build();
        Request request = new Request.Builder().url(url).build();
        // try-with-resources closes the response on every path, including the throws below, which
        // releases the connection.
        try (Response response = HttpClientHolder.getClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("update server answered " + response.code());
            }
            // Gson returns null for an empty body, so a successful reply with no content ends in
            // UpdateException.
            UpdateInfo info = new Gson().fromJson(response.body().string(), UpdateInfo.class);
            // A body that parses but lacks vivaDownloadUrl also counts as no newer version.
            if (info == null || TextUtils.isEmpty(info.vivaDownloadUrl)) {
                throw new UpdateException("no newer version");
            }
            return info;
        }
    }
}
