/*
 * Contract for pop and push view animations that report progress to a listener, with Direction
 * giving the side. getDuration is what FragmentStack.getAnimationDuration returns when swipe-back
 * is off.
 */
package cn.uc.android.lib.easyfragment.transition;

import android.view.View;
import android.view.animation.Animation;

public interface FragmentAnimator {

    enum Direction {
        FROM_LEFT,
        FROM_RIGHT

    }

    void animatePop(View top, View target, Direction direction, Animation.AnimationListener listener);

    void animatePush(View to, View from, Direction direction, Animation.AnimationListener listener);

    int getDuration();
}
