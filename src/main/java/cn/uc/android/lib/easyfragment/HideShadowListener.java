/*
 * Animation listener that the swipe controller attaches to shadow animations. When the animation
 * ends, it hides the swipe layout's shadow view; it ignores start and repeat.
 */
package cn.uc.android.lib.easyfragment;

import android.view.View;
import android.view.animation.Animation;

class HideShadowListener implements Animation.AnimationListener {
    final SwipeBackController.SwipeLayout swipeLayout;

    HideShadowListener(SwipeBackController.SwipeLayout swipeLayout) {
        this.swipeLayout = swipeLayout;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // INVISIBLE keeps the shadow laid out, whereas GONE would remove it from layout.
        swipeLayout.shadow.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
