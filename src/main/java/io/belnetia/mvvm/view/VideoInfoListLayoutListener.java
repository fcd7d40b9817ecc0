/*
 * Runs after the panel's layout pass. It slides the panel up from below the anchor into its
 * laid-out position while the anchor fades to translucent black, both over 300 ms.
 */
package io.belnetia.mvvm.view;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

class VideoInfoListLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final VideoInfoListView videoInfoListView;
    final View panel;
    final View anchor;
    final Animation.AnimationListener listener;

    VideoInfoListLayoutListener(VideoInfoListView vil, View p, View a, Animation.AnimationListener al) {
        videoInfoListView = vil;
        panel = p;
        anchor = a;
        listener = al;
    }

    @Override
    public void onGlobalLayout() {
        View mainView = videoInfoListView.getView();
        // If the view is already gone, nothing is shown or animated, and this listener stays
        // registered for a later pass.
        if (mainView == null) {
            return;
        }
        mainView.setVisibility(View.VISIBLE);
        panel.setY(anchor.getHeight());
        // Removed so later layout passes do not restart the slide.
        panel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        panel.animate().translationY(0).setInterpolator(new DecelerateInterpolator())
                .setListener(videoInfoListView.createAnimatorListener(listener))
                .setDuration(300).start();

        // fades the backdrop in to a translucent black
        ValueAnimator animator = ValueAnimator.ofInt(0, 153);
        animator.setDuration(300);
        // Shifting the value into the alpha byte gives pure black; at 153 this is 0x99000000,
        // which is 60% opacity.
        animator.addUpdateListener(animation -> anchor.setBackgroundColor(((int) animation.getAnimatedValue()) << 24));
        animator.start();
    }
}
