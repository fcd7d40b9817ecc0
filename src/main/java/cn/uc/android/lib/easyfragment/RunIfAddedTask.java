/*
 * Wraps an action so it runs only while the fragment reports isAdded. Any Exception thrown by the
 * check or by the action is caught and dropped.
 */
package cn.uc.android.lib.easyfragment;

class RunIfAddedTask implements Runnable {
    final EasyFragment fragment;
    final Runnable action;

    RunIfAddedTask(EasyFragment fragment, Runnable action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void run() {
        try {
            if (fragment.isAdded()) {
                action.run();
            }
        } catch (Exception ignored) {
        }
    }
}
