/*
 * Runs the transition for a fragment pushed on top of the stack. It first signals the old top
 * fragment that it is about to leave. It then picks one animation source in priority order: the
 * new fragment's custom animation, the swipe controller's sliding animation when swipe back is on,
 * the host's animator, or none. Every path gets the same PushAnimationListener, which finishes the
 * push when the animation ends.
 */
package cn.uc.android.lib.easyfragment;

import android.view.View;
import android.view.animation.Animation;

import cn.uc.android.lib.easyfragment.transition.FragmentAnimator;

class PushFragmentTask implements Runnable {
    final FragmentStack host;
    final EasyFragment fromFragment; // 原本的顶部的 Fragment。
    final EasyFragment toFragment; // 新加入的 Fragment。
    final FragmentAnimator.Direction direction;

    PushFragmentTask(FragmentStack host, EasyFragment fromFragment, EasyFragment toFragment, FragmentAnimator.Direction direction) {
        this.host = host;
        this.fromFragment = fromFragment;
        this.toFragment = toFragment;
        this.direction = direction;
    }

    @Override
    public void run() {
        // 告诉起始 Fragment “请准备好，你过一会就失去焦点了”。
        if (fromFragment != null) {
            fromFragment.onLeaveStart();
        }
        Animation.AnimationListener transitionListener = new PushAnimationListener(this);
        // 动画
        View vTo = toFragment.getView();
        // When there is no previous top fragment, vFrom is null and each animation path moves only
        // the new view.
        View vFrom = fromFragment != null ? fromFragment.getView() : null;
        // 切换动画
        // 自定义的 Fragment 动画优先。
        if (!toFragment.runCustomAnimation(vTo, vFrom, transitionListener)) {
            if (host.controller.isSwipeEnabled()) { // 使用 swipe back 动画（会使 Fragment 滑动）。
                host.controller.animateFragments(vTo, vFrom, direction, transitionListener);
            } else { // 使用 FragmentStack 的动画器。
                if (host.animator != null) {
                    host.animator.animatePush(vTo, vFrom, direction, transitionListener);
                } else { // 也没有自带的 Fragment 动画，则即刻调用 onAnimationEnd 事件。
                    // Calling onAnimationEnd directly with null runs the completion steps at once,
                    // so the animating flag is still cleared and the enter and leave callbacks
                    // still fire.
                    transitionListener.onAnimationEnd(null);
                }
            }
        }
    }
}
