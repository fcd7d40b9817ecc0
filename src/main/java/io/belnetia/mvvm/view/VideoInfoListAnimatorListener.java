/*
 * Adapts Animator callbacks to an Animation.AnimationListener. Start and end are forwarded with a
 * null Animation argument, because the callback holds an Animator, not an Animation; cancel and
 * repeat are dropped, so the wrapped listener must accept null and gets no end call on cancel.
 */
package io.belnetia.mvvm.view;

import android.animation.Animator;
import android.view.animation.Animation;

class VideoInfoListAnimatorListener implements Animator.AnimatorListener {

    final VideoInfoListView videoInfoListView;
    final Animation.AnimationListener listener;

    VideoInfoListAnimatorListener(VideoInfoListView vil, Animation.AnimationListener al) {
        videoInfoListView = vil;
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
