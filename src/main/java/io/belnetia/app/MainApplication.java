/*
 * Sets up app-wide services when the process starts. Most setup sits in a block passed to
 * ProcessNames.runInMainProcess: remote-config settings and defaults, the analytics SDK,
 * databases, the download service and registry, the offline cache whitelist, an ImageView value
 * binder and a background job that subscribes to a push topic, logs whether a package is installed
 * and later processes due notifications. Fetching the user agent sits outside that block.
 */
package io.belnetia.app;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import app.crypto.XorDecoder;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import cn.uc.android.lib.valuebinding.core.BindingRegistry;
import cn.uc.android.library.easyipc.a.ProcessNames;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.example.xcaller.CallerManager;
import com.fensadex.Logs;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.fusiond.R;
import io.belnetia.analytics.AnalyticsTracker;
import io.belnetia.analytics.DownloadManager;
import io.belnetia.util.AppUtils;
import io.belnetia.util.NotificationHelper;
import io.belnetia.util.OfflineWebCache;
import io.belnetia.util.UserAgentHelper;
import io.belnetia.db.CacheDatabase;
import io.belnetia.download.DownloadRegistry;
import io.belnetia.download.FusionDownloadService;
import io.belnetia.xiaomipush.PushInitializer;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MainApplication extends Application {
    private static final String TOPIC_PREFIX = XorDecoder.decode(new byte[]{}, "");

    /**
     * Subscribes to a topic formed by appending the locale's country code to a decoded string,
     * falling back to a decoded default when the locale has no country; for locale en_US the code
     * appended is US. The outcome is logged together with the country.
     */
    private void initPush() {
        XorDecoder.decode(new byte[]{}, "");
        String countryCode = Locale.getDefault().getCountry();
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = XorDecoder.decode(new byte[]{}, "");
        }
        FirebaseMessaging.getInstance()
                .subscribeToTopic(XorDecoder.decode(new byte[]{}, "") + countryCode)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""), Locale.getDefault().getCountry());
                    } else {
                        AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""), Locale.getDefault().getCountry());
                    }
                });
        // This runs right after the subscribe request, without waiting for its completion
        // listener.
        PushInitializer.initialize(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ProcessNames.runInMainProcess(this, () -> {
            // Settings and defaults are applied before any fetch, so config reads return the XML
            // defaults until a fetch is activated.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setDeveloperModeEnabled(false)
                    .build();
            FirebaseRemoteConfig
                    .getInstance()
                    .setConfigSettings(configSettings);
            FirebaseRemoteConfig
                    .getInstance()
                    .setDefaults(R.xml.remote_config_defaults);
            UMConfigure.init(this,
                    XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""),
                    UMConfigure.DEVICE_TYPE_PHONE, null);
            // Analytics payloads are encrypted, the SDK does not catch uncaught exceptions, and
            // its logging is off.
            UMConfigure.setEncryptEnabled(true);
            MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
            MobclickAgent.setCatchUncaughtExceptions(false);
            UMConfigure.setLogEnabled(false);
            // The cache database is initialized before the logger and the download components that
            // follow.
            CacheDatabase.init(this);
            Logs.setLogger(new AnalyticsTracker(this));
            FusionDownloadService.startService(this);
            DownloadRegistry.init(this);
            // The downloader is allowed up to 500 concurrent downloads.
            DownloadRegistry.getDownloader().setMaxConcurrent(500);
            OfflineWebCache.getInstance().loadWhitelist(this);
            DownloadManager.init(this);
            // A String value is loaded through Glide with the default placeholder and a Bitmap is
            // set directly; any other value, null included, leaves the view unchanged.
            BindingRegistry.getInstance().bind(ImageView.class, (BindingRegistry.Binder<ImageView, Object>) view -> value -> {
                if (value instanceof String) {
                    RequestBuilder<Drawable> r = Glide.with(view)
                            .load(value);
                    r.apply(RequestOptions
                            .placeholderOf(R.drawable.img_default_bg));
                    r.into(view);
                } else if (value instanceof Bitmap) {
                    view.setImageBitmap((Bitmap) value);
                }
            });
            // The action runs at once on an io thread; delay postpones only its completion, so
            // processDueNotifications runs about 3 seconds after initPush and the install check
            // finish.
            Completable.fromAction(() -> {
                initPush();
                if (AppUtils.isPackageInstalled(this,
                        XorDecoder.decode(new byte[]{}, ""))) {
                    AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""));
                } else {
                    AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""));
                }
            })
                    .subscribeOn(Schedulers.io())
                    .delay(3L, TimeUnit.SECONDS)
                    .observeOn(Schedulers.io())
                    .subscribe(() -> NotificationHelper.processDueNotifications(this));
            // Events from CallerManager are forwarded unchanged to AnalyticsTracker.
            CallerManager.getInstance()
                    .register(getApplicationContext(),
                            (event, properties) -> AnalyticsTracker.onEvent(event, properties));
        });
        // Being outside the block above, this call does not depend on the check made by
        // runInMainProcess.
        UserAgentHelper.fetchUserAgent(this);
    }
}
