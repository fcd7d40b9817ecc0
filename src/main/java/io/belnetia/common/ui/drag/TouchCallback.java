/*
 * Tells ItemTouchHelper which directions a RecyclerView item may be dragged or swiped, based on
 * its layout manager. A drag may only pass over another item when both use the favorite-site
 * layout, and each accepted move is reported to an OnItemMoveListener. Long-press drag and touch
 * swipe both start off, because the boolean fields default to false, and stay off until the
 * setters turn them on.
 */
package io.belnetia.common.ui.drag;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import io.fusiond.R;

/**
 * handle RecyclerView drag events
 */
public class TouchCallback extends ItemTouchHelper.Callback {
    /**
     * May be null, in which case onMoved tells no one about a move.
     */
    private OnItemMoveListener listener;
    private boolean swipeEnabled;
    private boolean longPressEnabled;

    public TouchCallback(OnItemMoveListener listener) {
        this.listener = listener;
    }

    public void setLongPressDragEnabled(boolean longPressDragEnabled) {
        this.longPressEnabled = longPressDragEnabled;
    }

    public void setItemViewSwipeEnabled(boolean itemViewSwipeEnabled) {
        this.swipeEnabled = itemViewSwipeEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Checked before LinearLayoutManager because GridLayoutManager extends it; a grid allows
        // drag in all four directions and no swipe.
        if (manager instanceof GridLayoutManager) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN |
                    ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }
        if (manager instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager) manager).getOrientation();
            int swipeFlags;
            int dragFlags;
            // Drag runs along the list's axis and swipe runs across it; for example, a vertical
            // list drags up and down and swipes left or right.
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                swipeFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            } else if (orientation == LinearLayoutManager.VERTICAL) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            } else {
                dragFlags = 0;
                swipeFlags = 0;
            }
            return makeMovementFlags(dragFlags, swipeFlags);
        }
        // Any other layout manager gets no flags, so its items can be neither dragged nor swiped.
        return 0;
    }

    /**
     * return false to disable item view swipe
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return swipeEnabled;
    }

    /**
     * return false to disable long press drag
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return longPressEnabled;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder fromHolder, RecyclerView.ViewHolder toHolder) {
        // ItemTouchHelper calls onMoved only when this returns true, so a drag only swaps places
        // between two favorite-site items and any other view type on either side blocks it.
        return fromHolder.getItemViewType() == R.layout.layout_favorite_site_item
                && toHolder.getItemViewType() == R.layout.layout_favorite_site_item;

    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewholder, int i) {

    }

    /**
     * notifies the listener of the moved positions
     */
    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                        int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
        // Only the listener is told the positions; nothing here changes the adapter or its data.
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        if (listener != null) {
            listener.onMove(fromPos, toPos);
        }
    }
}
