/*
 * Runnable that, when run, calls onEnterEnd on the held fragment to mark its entry as finished.
 */
package cn.uc.android.lib.easyfragment;

class ResumeFragmentTask implements Runnable {
    final EasyFragment fragment;

    ResumeFragmentTask(EasyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.onEnterEnd();
    }
}
