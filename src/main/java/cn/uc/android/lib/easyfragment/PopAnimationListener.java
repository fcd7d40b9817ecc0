/*
 * Drives the callbacks around an animated pop. At start, the leaving fragment gets onPopStart and
 * the fragment being revealed, if any, gets onRevealStart. At end, the host's animating flag is
 * cleared, onPopEnd runs, the host performs the real back-stack pop with the stored tag and count,
 * and then onRevealEnd runs.
 */
package cn.uc.android.lib.easyfragment;

import android.view.animation.Animation;

import cn.uc.android.lib.easyfragment.transition.AnimationAdapter;

class PopAnimationListener extends AnimationAdapter {
    final String tag;
    final int popCount;
    final FragmentStack host;
    final EasyFragment fromFragment;
    final EasyFragment toFragment;

    PopAnimationListener(FragmentStack host, EasyFragment fromFragment, EasyFragment toFragment, String tag, int popCount) {
        this.host = host;
        this.fromFragment = fromFragment;
        this.toFragment = toFragment;
        this.tag = tag;
        this.popCount = popCount;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        fromFragment.onPopStart();
        if (toFragment != null) {
            toFragment.onRevealStart();
        }
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        host.animating = false;
        fromFragment.onPopEnd();
        // Popping here rather than at start keeps the leaving fragment in the stack until its
        // animation has played.
        host.doPopBackStack(tag, popCount);
        if (toFragment != null) {
            toFragment.onRevealEnd();
        }
    }
}
