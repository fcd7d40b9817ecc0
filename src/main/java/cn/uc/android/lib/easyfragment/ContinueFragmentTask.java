/*
 * Runnable that, when run, calls onEnterEnd on the held fragment to report that its entry has
 * finished.
 */
package cn.uc.android.lib.easyfragment;

class ContinueFragmentTask implements Runnable {
    final EasyFragment fragment;

    ContinueFragmentTask(EasyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.onEnterEnd();
    }
}
