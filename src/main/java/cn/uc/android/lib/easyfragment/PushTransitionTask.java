/*
 * Deferred push step. When run, it stores the given animating value on the host and then calls
 * doPushFragment with the target fragment and direction, so the flag is already set when the push
 * begins.
 */
package cn.uc.android.lib.easyfragment;

import cn.uc.android.lib.easyfragment.transition.FragmentAnimator;

class PushTransitionTask implements Runnable {
    final FragmentStack host;
    final boolean animating;
    final EasyFragment target;
    final FragmentAnimator.Direction direction;

    PushTransitionTask(FragmentStack host, boolean animating, EasyFragment target, FragmentAnimator.Direction direction) {
        this.host = host;
        this.animating = animating;
        this.target = target;
        this.direction = direction;
    }

    @Override
    public void run() {
        host.animating = animating;
        host.doPushFragment(target, direction);
    }
}
