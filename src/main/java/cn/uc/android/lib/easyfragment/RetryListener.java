/*
 * A single callback that EasyFragment.onRetry forwards to when one is set.
 */
package cn.uc.android.lib.easyfragment;

/**
 * Called when the user asks a page to try again.
 */
public abstract class RetryListener {
    public abstract void onRetry();
}
