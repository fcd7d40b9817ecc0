/*
 * Paging trigger for a RecyclerView. It fires when the last item becomes visible, then waits for
 * the item count to change before it can fire again. reset starts counting pages from 1 again.
 */
package cn.uc.android.lib.valuebinding.core;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Reports the last loaded page (first page 1) when the list is scrolled to its last item, once
 * per item count.
 */
class PageScrollListener extends ScrollController {
    private final RecyclerViewBinding.PageListener pageListener;
    private final RecyclerView.LayoutManager layoutManager;
    private int page = 1;
    /**
     * -1 means the listener has not fired for any count yet.
     */
    private int firedAtCount = -1;

    PageScrollListener(RecyclerViewBinding.Builder builder, RecyclerView.LayoutManager layoutManager) {
        this.pageListener = builder.pageListener;
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int count = layoutManager.getItemCount();
        // With 20 items and item 19 visible, the listener fires with page 1, page becomes 2 and
        // firedAtCount becomes 20. Later scrolls at 20 items do nothing until loading changes the
        // count.
        if (!enabled || count == 0 || count == firedAtCount || lastVisible() < count - 1) {
            return;
        }
        firedAtCount = count;
        pageListener.onPageChanged(page++);
    }

    /**
     * A list set whole is the first page again.
     */
    void reset() {
        page = 1;
        firedAtCount = -1;
    }

    /**
     * Layout managers that are not linear return -1, so with one or more items the listener never
     * fires.
     */
    private int lastVisible() {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        return -1;
    }
}
