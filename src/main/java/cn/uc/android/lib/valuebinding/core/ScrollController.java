/*
 * PageScrollListener checks enabled before acting, so turning it off silences paging without
 * removing the listener.
 */
package cn.uc.android.lib.valuebinding.core;

import android.support.v7.widget.RecyclerView;

/**
 * A scroll listener that can be switched off.
 */
public class ScrollController extends RecyclerView.OnScrollListener {
    protected boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
