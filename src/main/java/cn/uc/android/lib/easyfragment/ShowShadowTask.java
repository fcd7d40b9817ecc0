/*
 * Posted when a swipe drag starts. It places the shadow one shadow width left of the layout, just
 * out of view (for example, leftMargin -40 for a 40 px shadow), makes it visible, and requests a
 * layout so the new margin applies.
 */
package cn.uc.android.lib.easyfragment;

import android.view.View;

class ShowShadowTask implements Runnable {
    final SwipeBackController.SwipeLayout swipeLayout;

    ShowShadowTask(SwipeBackController.SwipeLayout swipeLayout) {
        this.swipeLayout = swipeLayout;
    }

    @Override
    public void run() {
        swipeLayout.shadowParams.leftMargin = -swipeLayout.shadow.getWidth(); // 左移到完全看不见。
        swipeLayout.shadow.setVisibility(View.VISIBLE);
        swipeLayout.shadow.requestLayout();
    }
}
