/*
 * Hosts the app's fragment stack and routes intents to its screens: a download-manager action
 * opens the download list, a bundle carrying a URL loads it into the browser view, and a matching
 * data URI opens a page or queues a download. On a fresh start it shows the browser view and,
 * while a stored flag is true, the guide on top of it. It also fetches remote config, posting an
 * event once new values are activated, and decides on a background thread whether to show a
 * once-a-day install prompt. Intent data and extras are cleared after use so that onStart does not
 * act on them again.
 */
package io.belnetia.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import app.crypto.XorDecoder;

import cn.uc.android.lib.easyfragment.EasyFragment;
import cn.uc.android.lib.easyfragment.EasyFragmentActivity;

import com.fensadex.Logs;
import com.fensadex.VideoFormat;
import com.fensadex.VideoInfo;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.umeng.analytics.MobclickAgent;

import io.fusiond.R;
import io.belnetia.analytics.AnalyticsTracker;
import io.belnetia.analytics.DownloadManager;
import io.belnetia.util.AppUtils;
import io.belnetia.util.CarrierChecker;
import io.belnetia.util.LinkOpener;
import io.belnetia.util.PrefsHelper;
import io.belnetia.util.ResultCache;
import io.belnetia.mvvm.view.BrowserView;
import io.belnetia.mvvm.view.DownloadManagerView;
import io.belnetia.mvvm.view.GuideView;
import io.belnetia.pojo.PageStack;
import io.belnetia.support.RemoteConfigActivatedEvent;
import io.belnetia.update.UpdateHelper;

import java.util.Calendar;
import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends EasyFragmentActivity {
    /**
     * Extra key read by handleDownloadIntent; the value stored under it is compared with
     * ACTION_DOWNLOAD_MANAGER.
     */
    public static final String ACTION_EXTRA_KEY = XorDecoder.decode(new byte[]{}, "");
    public static final String ACTION_DOWNLOAD_MANAGER = XorDecoder.decode(new byte[]{}, "");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stack is initialized before any view is pushed onto it below; 350 is passed to it as
        // the transition duration.
        getFragmentStack().initialize();
        getFragmentStack().applyDefaults();
        getFragmentStack().setTransitionDuration(350);
        // Automatic per-activity duration tracking is turned off; pause and resume are reported
        // through AnalyticsTracker in onPause and onResume.
        MobclickAgent.openActivityDurationTrack(false);
        UpdateHelper.checkUpdate(this, 0);

        // Skipped when restoring from saved state, so these views are pushed once per fresh launch
        // rather than again on recreation.
        if (savedInstanceState == null) {
            new BrowserView().show(this, false);
            // The default of true means the guide is shown whenever nothing has been stored under
            // this key yet.
            if (PrefsHelper.getBoolean(this, XorDecoder.decode(new byte[]{}, ""), true)) {
                new GuideView().show(this, false);
            }
            handleDownloadIntent(getIntent());
        }


        // fetch takes a cache expiry in seconds, so values younger than 300 seconds are reused;
        // they are activated only on success, and the posted event tells subscribers to re-read
        // them.
        FirebaseRemoteConfig.getInstance()
                .fetch(300L)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        FirebaseRemoteConfig.getInstance().activateFetched();
                        EventBus.getDefault().post(new RemoteConfigActivatedEvent());
                    }
                });

        // Offers the configured package at most once a day while it is not installed
        Observable.fromCallable((Callable<Boolean>) () -> {
                    // With the remote switch off the prompt is never offered and no preference is
                    // read or written.
                    if (!FirebaseRemoteConfig.getInstance()
                            .getBoolean(XorDecoder.decode(new byte[]{}, ""))) {
                        return false;
                    }
                    // The last prompt is stored as a day of the year and only checked for
                    // inequality: last shown 45 and today 45 blocks it, today 46 allows it. The
                    // same day number a year later also blocks it.
                    int lastShownDay = PrefsHelper.getInt(this,
                            XorDecoder.decode(new byte[]{}, ""));
                    int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                    String packageName = FirebaseRemoteConfig.getInstance()
                            .getString(XorDecoder.decode(new byte[]{}, ""));
                    // All four must hold: not yet shown today, the carrier check passes, a package
                    // name is configured, and that package is not installed.
                    if (lastShownDay != today && CarrierChecker.isCarrier(this) && !TextUtils.isEmpty(packageName) && !AppUtils.isPackageInstalled(this, packageName)) {

                        // Today is recorded here on the io thread, before the dialog appears, so
                        // the day counts as used whichever button is pressed.
                        PrefsHelper.putInt(this,
                                XorDecoder.decode(new byte[]{}, ""), today);

                        return true;
                    } else {
                        return false;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(show -> {
                    // This runs on the main thread because of observeOn, which the dialog
                    // requires.
                    if (show) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);

                        // The dialog cannot be dismissed by back or outside taps, so the user must
                        // choose a button, and each choice logs its own event.
                        builder.setTitle(R.string.gp_tip_title)
                                .setMessage(R.string.gp_tip_description)
                                .setView(R.layout.layout_dialog)
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.download), (dialog, which) -> {
                                    // The link is read from remote config when the button is
                                    // pressed, not when the show decision was made.
                                    LinkOpener.openLink(this,
                                            FirebaseRemoteConfig.getInstance()
                                                    .getString(XorDecoder.decode(new byte[]{}, "")));
                                    AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""));
                                })
                                .setNegativeButton(getString(R.string.no), (dialog, which) -> {
                                    AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""));
                                })
                                .show();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared result cache is emptied whenever this activity is destroyed.
        ResultCache.clearCache();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onNewIntent does not call setIntent, so getIntent in onStart still returns the first
        // intent; that is why the new intent is handled directly here.
        handleDownloadIntent(intent);
        handleBundleExtras(intent);
        handleDeepLink(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including returns from the background; the handlers clear what they
        // consume, so a handled intent does not act twice.
        handleBundleExtras(getIntent());
        handleDeepLink(getIntent());
    }

    /**
     * The first scheme and host pair opens the page named by one query parameter and, when a
     * second parameter holds a URL, queues a download of it; two other schemes open the whole URI
     * as a page. Other URIs are ignored but still cleared.
     */
    private void handleDeepLink(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }

        if (XorDecoder.decode(new byte[]{}, "").equalsIgnoreCase(uri.getScheme())
                && XorDecoder.decode(new byte[]{}, "").equalsIgnoreCase(uri.getHost())) {
            {
                String homeUrl = uri.getQueryParameter(XorDecoder.decode(new byte[]{}, ""));
                if (!TextUtils.isEmpty(homeUrl)) {
                    // The page is opened before the optional download is built, so it opens even
                    // when no download URL is given.
                    PageStack.getInstance().openPage(this, homeUrl);
                    String url = uri.getQueryParameter(XorDecoder.decode(new byte[]{}, ""));
                    if (!TextUtils.isEmpty(url)) {
                        String title = uri.getQueryParameter(XorDecoder.decode(new byte[]{}, ""));
                        String container = uri.getQueryParameter(XorDecoder.decode(new byte[]{}, ""));
                        // The download is built as one VideoInfo holding a single VideoFormat with
                        // one URL and the container taken from the URI.
                        VideoInfo videoInfo = new VideoInfo(homeUrl, title, null);
                        VideoFormat videoFormat = new VideoFormat();
                        videoFormat.setContainer(container);
                        videoFormat.setUrls(new String[]{url});
                        videoInfo.detailList.add(videoFormat);
                        DownloadManager.getInstance().download(videoInfo, 0);
                    }
                } else {
                    // Without the first parameter the current page is reset to null instead of
                    // opening anything.
                    PageStack.getInstance().setCurrent(null);
                }
            }
        } else if (XorDecoder.decode(new byte[]{}, "").equalsIgnoreCase(uri.getScheme())
                || XorDecoder.decode(new byte[]{}, "").equalsIgnoreCase(uri.getScheme())) {
            PageStack.getInstance().openPage(this, uri.toString());
        }
        // Clearing the data stops onStart from handling the same URI again on the next start.
        intent.setData(null);
    }

    /**
     * A nested bundle extra is preferred; without it the intent's top-level extras are used. Each
     * branch removes an extra from the intent so a later call finds nothing to repeat.
     */
    private void handleBundleExtras(Intent intent) {
        Bundle extras = intent.getBundleExtra(XorDecoder.decode(new byte[]{}, ""));
        if (extras == null) {
            extras = intent.getExtras();
            intent.removeExtra(XorDecoder.decode(new byte[]{}, ""));
        } else {
            intent.removeExtra(XorDecoder.decode(new byte[]{}, ""));
        }
        Bundle data = null;
        // Only one string value is copied into a fresh bundle, so no other extra reaches the
        // browser view.
        if (extras != null && extras.containsKey(XorDecoder.decode(new byte[]{}, ""))) {
            data = new Bundle();
            data.putString(XorDecoder.decode(new byte[]{}, ""), extras.getString(XorDecoder.decode(new byte[]{}, "")));
        }

        if (data != null) {
            String url = data.getString(XorDecoder.decode(new byte[]{}, ""));
            // The event is logged before the empty check, with the URL cut to at most 100
            // characters, so empty URLs are still reported.
            AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""), Logs.truncate(url, 100));
            if (TextUtils.isEmpty(url)) {
                return;
            }
            EasyFragment ef = getFragmentStack().getTopFragment();
            // If something else is on top, the stack is popped back to the browser view and the
            // top is read again; the second check covers a stack with no browser view in it.
            if (!(ef instanceof BrowserView)) {
                getFragmentStack().popTo(BrowserView.class, false, false);
                ef = getFragmentStack().getTopFragment();
            }
            if (ef instanceof BrowserView) {
                ((BrowserView) ef).loadFromArguments(data);
            }
        }
    }

    /**
     * The download list is shown only for the matching action, and not when it is already the top
     * fragment, so it is never stacked twice.
     */
    private void handleDownloadIntent(Intent intent) {
        String action = intent.getStringExtra(ACTION_EXTRA_KEY);
        if (action == null) {
            return;
        }
        if (ACTION_DOWNLOAD_MANAGER.equals(action)
                && !(getFragmentStack().getTopFragment() instanceof DownloadManagerView)) {
            new DownloadManagerView().show(this, false);
        }
    }
}
