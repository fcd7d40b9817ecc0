/*
 * Switches the top fragment with no animation. The previous top fragment, if present, gets
 * onLeaveStart and then onLeaveEnd back to back, and the new fragment gets onEnterEnd. These are
 * the same callbacks, in the same order, that an animated push fires, only without the wait
 * between them.
 */
package cn.uc.android.lib.easyfragment;

class SwitchFragmentTask implements Runnable {
    final EasyFragment fromFragment; // 原本的顶部的 Fragment。
    final EasyFragment toFragment;
    final FragmentStack host;

    SwitchFragmentTask(FragmentStack host, EasyFragment fromFragment, EasyFragment toFragment) {
        this.host = host;
        this.fromFragment = fromFragment;
        this.toFragment = toFragment;
    }

    @Override
    public void run() {
        // 告诉起始 Fragment “请准备好，你过一会就失去焦点了”。
        if (fromFragment != null) {
            fromFragment.onLeaveStart();
        }
        if (fromFragment != null) {
            fromFragment.onLeaveEnd();
        }
        // 告诉即将获得焦点的 Fragment“请准备好，你进入屏幕里了”。
        toFragment.onEnterEnd();
    }
}
