/*
 * Animation listener base with no-op start and repeat callbacks. Because it is abstract,
 * subclasses still have to implement onAnimationEnd.
 */
package cn.uc.android.lib.easyfragment.transition;

import android.view.animation.Animation;

public abstract class AnimationAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
