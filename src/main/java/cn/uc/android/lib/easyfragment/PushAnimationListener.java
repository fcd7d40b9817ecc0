/*
 * Completes a push started by PushFragmentTask. When the transition animation ends, it clears the
 * host's animating flag, tells the previous top fragment (if there was one) that leaving has
 * ended, and tells the new fragment that entering has ended.
 */
package cn.uc.android.lib.easyfragment;

import android.view.animation.Animation;

import cn.uc.android.library.easylog.Logger;
import cn.uc.android.lib.easyfragment.transition.AnimationAdapter;

class PushAnimationListener extends AnimationAdapter {
    final PushFragmentTask task;

    PushAnimationListener(PushFragmentTask task) {
        this.task = task;
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        Logger.debug("pushFragment onAnimationEnd " + task.host.animating);
        task.host.animating = false;
        if (task.fromFragment != null) {
            task.fromFragment.onLeaveEnd();
        }
        task.toFragment.onEnterEnd();
    }
}
