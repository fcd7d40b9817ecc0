/*
 * Checks MainActivity's start paths through AppHost. A plain launch shows the guide over the home
 * grid and posts one remote-config activation. A URL in the extras opens one tab, and only once.
 * The download-manager action works at launch and from a new intent, and back from a second page
 * returns to the same main screen.
 */
package io.belnetia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.crypto.XorDecoder;

import io.belnetia.mvvm.view.BrowserView;
import io.belnetia.mvvm.view.DownloadManagerView;
import io.belnetia.mvvm.view.GuideView;
import io.belnetia.mvvm.view.SettingView;
import io.belnetia.pojo.PageStack;
import io.belnetia.support.RemoteConfigActivatedEvent;
import io.fusiond.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainActivityTest {
    /**
     * Decoded with the same call as AppHost.startWithTab, so the intents built here use the same
     * extra key.
     */
    private final String key = XorDecoder.decode(new byte[]{}, "");

    @After
    public void closeTabs() {
        // PageStack is a process-wide singleton. Clearing it after each test keeps the page-count
        // assertions from seeing tabs opened by an earlier test.
        PageStack.getInstance().clear();
    }

    @Test
    public void startShowsMainScreenWithHomeGridAndGuideOnTop() throws Exception {
        MainActivity activity = AppHost.start(AppHost.launchIntent(null));
        assertTrue(activity.getFragmentStack().getTopFragment() instanceof GuideView);
        RecyclerView grid = activity.findViewById(R.id.rv_hot_sites);
        assertTrue(grid.getAdapter().getItemCount() > 10);
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup();
        assertEquals(4, spans.getSpanSize(0));
        assertEquals(1, spans.getSpanSize(1));
    }

    public static class ConfigEvents {
        final List<RemoteConfigActivatedEvent> received = new ArrayList<>();

        @Subscribe
        public void onActivated(RemoteConfigActivatedEvent event) {
            received.add(event);
        }
    }

    @Test
    public void startFetchesRemoteConfigAndPostsItsActivation() throws Exception {
        ConfigEvents events = new ConfigEvents();
        EventBus.getDefault().register(events);
        try {
            AppHost.start(AppHost.launchIntent(null));
            // Exactly one activation is expected during start. Unregistering in finally keeps the
            // default bus from holding this subscriber into later tests, even when the assertion
            // fails.
            assertEquals(1, events.received.size());
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }

    @Test
    public void urlInTheIntentExtrasOpensInANewTab() throws Exception {
        Bundle extras = new Bundle();
        // Here the URL sits in a Bundle stored under the key, and inside that bundle it is stored
        // under the same key again; the next test passes it as a plain string extra instead.
        extras.putString(key, "http://127.0.0.1/page");
        Intent intent = AppHost.launchIntent(null).putExtra(key, extras);
        MainActivity activity = AppHost.start(intent);
        assertEquals(1, PageStack.getInstance().getPages().size());
        assertEquals("http://127.0.0.1/page", PageStack.getInstance().getCurrent().getUrl());
        assertTrue(activity.findViewById(R.id.layout_web_container).getVisibility() == View.VISIBLE);
    }

    @Test
    public void urlInTheIntentOpensOnceNotAgainOnTheNextStart() throws Exception {
        MainActivity activity = AppHost.start(AppHost.launchIntent(null).putExtra(key, "http://127.0.0.1/page"));
        assertEquals(1, PageStack.getInstance().getPages().size());
        // Stop, restart and start run the activity's visible lifecycle again without a new intent;
        // the count staying at 1 shows the URL is not opened a second time.
        getInstrumentation().callActivityOnStop(activity);
        getInstrumentation().callActivityOnRestart(activity);
        getInstrumentation().callActivityOnStart(activity);
        AppHost.idle();
        assertEquals(1, PageStack.getInstance().getPages().size());
    }

    @Test
    public void downloadManagerActionShowsTheDownloadManager() throws Exception {
        MainActivity activity = AppHost.start(AppHost.launchIntent(null)
                .putExtra(MainActivity.ACTION_EXTRA_KEY, MainActivity.ACTION_DOWNLOAD_MANAGER));
        // The action is honoured at launch and again through onNewIntent, after back has closed
        // the first manager page.
        assertTrue(activity.getFragmentStack().getTopFragment() instanceof DownloadManagerView);
        activity.onBackPressed();
        AppHost.idle();
        activity.onNewIntent(new Intent().putExtra(MainActivity.ACTION_EXTRA_KEY, MainActivity.ACTION_DOWNLOAD_MANAGER));
        AppHost.idle();
        assertTrue(activity.getFragmentStack().getTopFragment() instanceof DownloadManagerView);
    }

    @Test
    public void backFromASecondPageReturnsToTheMainScreen() throws Exception {
        BrowserView main = AppHost.startAtMainScreen();
        MainActivity activity = (MainActivity) main.getActivity();
        assertTrue(AppHost.openFromMenu(main, R.id.mi_settings) instanceof SettingView);
        activity.onBackPressed();
        AppHost.idle();
        // assertSame rather than instanceof: back must reveal the very BrowserView instance that
        // opened the settings page.
        assertSame(main, activity.getFragmentStack().getTopFragment());
    }
}
