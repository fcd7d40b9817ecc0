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

class FileInfoLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final FileInfoView fileInfoView;
    final View panel;
    final View anchor;
    final Animation.AnimationListener listener;

    FileInfoLayoutListener(FileInfoView fi, View p, View a, Animation.AnimationListener al) {
        fileInfoView = fi;
        panel = p;
        anchor = a;
        listener = al;
    }

    @Override
    public void onGlobalLayout() {
        View mainView = fileInfoView.getView();
        // If the view is already gone, nothing is shown or animated, and this listener stays
        // registered.
        if (mainView == null) {
            return;
        }
        mainView.setVisibility(View.VISIBLE);
        panel.setY(anchor.getHeight());
        // Removed so later layout passes do not restart the slide.
        panel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        panel.animate().translationY(0).setInterpolator(new DecelerateInterpolator())
                .setListener(fileInfoView.createExitListener(listener))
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
