// Stand-in for BetterVideoPlayer (com.halilibo:bettervideoplayer, a JitPack library, is not served): no video
// renderer; it holds the player's toolbar and keeps the source, activity and window that VideoView hands it.
package com.halilibo.bettervideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

public class BetterVideoPlayer extends FrameLayout {
    private final Toolbar toolbar;
    private Uri source;
    private Activity activity;
    private Window window;
    private boolean swipeGestures;

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        toolbar = new Toolbar(context);
        toolbar.setVisibility(View.GONE);
        addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void showToolbar() {
        toolbar.setVisibility(View.VISIBLE);
    }

    public void enableSwipeGestures() {
        // Only a flag here; the real player then answers swipes for seek, volume and brightness.
        swipeGestures = true;
    }

    public void enableSwipeGestures(Window window) {
        this.window = window;
        enableSwipeGestures();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public boolean isFullScreen() {
        return activity != null
                && activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    public void setSource(Uri source) {
        // Only kept here; BetterVideoPlayer also prepares the source for playback.
        this.source = source;
    }
}
