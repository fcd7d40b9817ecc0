/*
 * Once the tab panel is laid out, makes the dialog view visible. It then slides the panel up by
 * its own height to rest, over 300 ms, while the dialog backdrop darkens in step.
 */
package io.belnetia.mvvm.view;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import app.crypto.XorDecoder;

class TabsDialogLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final TabsDialogView tabsDialogView;
    final View panel;
    final Animation.AnimationListener listener;

    TabsDialogLayoutListener(TabsDialogView tdv, View p, Animation.AnimationListener al) {
        tabsDialogView = tdv;
        panel = p;
        listener = al;
    }

    @Override
    public void onGlobalLayout() {
        View mainView = tabsDialogView.getView();
        // If the view is gone, the listener is left registered and nothing animates.
        if (mainView == null) {
            return;
        }

        // Removed before animating, so another layout pass cannot start a second slide.
        panel.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        mainView.setVisibility(View.VISIBLE);

        // The property name comes from the decoded string; its value runs from the panel's height
        // down to 0.
        ObjectAnimator yAnimator = ObjectAnimator.ofFloat(panel, XorDecoder.decode(new byte[]{}, ""), panel.getHeight(), 0);
        yAnimator.setDuration(300);
        yAnimator.addListener(tabsDialogView.createAnimatorListener(listener));
        yAnimator.setInterpolator(new DecelerateInterpolator());
        // darkens the backdrop alongside the slide
        yAnimator.addUpdateListener(animation -> mainView.setBackgroundColor(((int) (animation.getAnimatedFraction() * 153)) << 24));
        // At a fraction of 0.5, (int) 76.5 gives 76, so the backdrop is 0x4C000000; at the end it
        // reaches 0x99000000.
        yAnimator.start();
    }
}
