/*
 * Adapts Animator callbacks to an Animation.AnimationListener. Start and end are forwarded with a
 * null Animation argument, because the callback holds an Animator, not an Animation; cancel and
 * repeat are dropped, so the wrapped listener must accept null.
 */
package io.belnetia.mvvm.view;

import android.animation.Animator;
import android.view.animation.Animation;

class VideoInfoAnimatorListener implements Animator.AnimatorListener {

    final VideoInfoView videoInfoView;
    final Animation.AnimationListener listener;

    VideoInfoAnimatorListener(VideoInfoView vi, Animation.AnimationListener al) {
        videoInfoView = vi;
        listener = al;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        listener.onAnimationStart(null);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        listener.onAnimationEnd(null);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }


    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
