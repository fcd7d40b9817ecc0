/*
 * Test-side launcher for the app under Robolectric. start() prepares the process name and the
 * download service binding, builds MainActivity and idles the main looper, and the other helpers
 * build on it. startAtMainScreen and startWithTab return the BrowserView on top of the fragment
 * stack, and openFromMenu drives that view's toolbar menu. Every step that causes a page
 * transition is followed by idle(), so fragment changes land before the caller reads the stack.
 * collectTexts turns a view tree into a list of its visible texts.
 */
package io.belnetia.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.crypto.XorDecoder;

import cn.uc.android.lib.easyfragment.EasyFragment;
import cn.uc.android.library.easyipc.a.ProcessNames;

import io.belnetia.download.FusionDownloadService;
import io.belnetia.mvvm.view.BrowserView;
import io.fusiond.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;

/**
 * Plays the device's part for the start command and the tests: names the process as Android would
 * (the package name) and hands the download service's binder to whoever binds it, both before the
 * Application is created; launches MainActivity with its intent and runs the main looper.
 */
public final class AppHost {
    private AppHost() {
    }

    public static Intent launchIntent(String url) {
        if (TextUtils.isEmpty(url)) {
            return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /** Starts the app; the test class must use {@code @LazyApplication(LazyLoad.ON)}. */
    public static MainActivity start(Intent intent) throws Exception {
        // The field is static, hence the null target of set; it is written before anything below
        // builds the activity.
        Field processName = ProcessNames.class.getDeclaredField("processName");
        processName.setAccessible(true);
        String packageName = io.fusiond.R.class.getPackage().getName();
        processName.set(null, packageName);
        // The service is created on the first call through its binder, as Android creates a bound service.
        IBinder[] service = new IBinder[1];
        IBinder binder = (IBinder) Proxy.newProxyInstance(AppHost.class.getClassLoader(), new Class<?>[]{IBinder.class},
                (proxy, method, args) -> {
                    if (service[0] == null) {
                        service[0] = Robolectric.buildService(FusionDownloadService.class).create().get().onBind(new Intent());
                    }
                    return method.invoke(service[0], args);
                });
        // The ShadowInstrumentation method is looked up as a declared method and made accessible.
        // It is then called on the shadow of the current instrumentation, so a bind to the
        // FusionDownloadService component of this package is answered with the proxy.
        Method bind = ShadowInstrumentation.class.getDeclaredMethod("setComponentNameAndServiceForBindService",
                ComponentName.class, IBinder.class);
        bind.setAccessible(true);
        bind.invoke(Shadow.extract(ShadowInstrumentation.getInstrumentation()),
                new ComponentName(packageName, FusionDownloadService.class.getName()), binder);
        // setup() runs the activity through create, start, post-create, resume and visible; the
        // idle afterwards lets posted page transitions finish before the activity is returned.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the app and closes the first-run guide: the main screen is on top. */
    public static BrowserView startAtMainScreen() throws Exception {
        MainActivity activity = start(launchIntent(null));
        // A fresh launch shows the guide on top of the main screen. One back press closes it, and
        // the idle lets that transition finish before the stack is read.
        activity.onBackPressed();
        idle();
        return (BrowserView) activity.getFragmentStack().getTopFragment();
    }

    /** Starts the app with a URL in the launch intent's bundle (as a notification sends it): one tab is open. */
    public static BrowserView startWithTab(String url) throws Exception {
        Bundle extras = new Bundle();
        // The same decoded key names both the outer extra and the URL inside the bundle;
        // MainActivityTest builds its intents with the same call.
        String key = XorDecoder.decode(new byte[]{}, "");
        extras.putString(key, url);
        MainActivity activity = start(launchIntent(null).putExtra(key, extras));
        return (BrowserView) activity.getFragmentStack().getTopFragment();
    }

    /** Taps an item of the main screen's toolbar menu and returns the page on top. */
    public static EasyFragment openFromMenu(BrowserView main, int itemId) {
        Toolbar toolbar = main.getView().findViewById(R.id.tb_toolbar);
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        idle();
        return main.getFragmentHost().getFragmentStack().getTopFragment();
    }

    /** Runs the main looper past the page transitions. */
    public static void idle() {
        // Three 500 ms steps advance the main looper's clock by 1.5 s in all, running each task
        // that falls due, so work posted during one step can still run in a later one.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /** Collects the texts of the shown text views under a view. */
    public static void collectTexts(View view, List<String> out) {
        // isShown is false when this view or any ancestor is hidden, so a hidden subtree is
        // skipped whole. Empty texts are dropped, and texts are collected depth-first, a parent's
        // before its children's.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && !TextUtils.isEmpty(((TextView) view).getText())) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
