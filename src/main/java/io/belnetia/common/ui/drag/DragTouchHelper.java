/*
 * Adds drag reordering to a RecyclerView by pairing ItemTouchHelper with a TouchCallback. The
 * setters forward to that same callback, so turning long-press drag or swipe on or off changes
 * what the helper allows on later touches.
 */
package io.belnetia.common.ui.drag;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * drag to reorder RecyclerView items
 */
public class DragTouchHelper extends ItemTouchHelper {
    private TouchCallback callback;

    public DragTouchHelper(TouchCallback callback) {
        super(callback);
        this.callback = callback;
    }

    public void setLongPressDragEnabled(boolean longPressDragEnabled) {
        callback.setLongPressDragEnabled(longPressDragEnabled);
    }

    public void setItemViewSwipeEnabled(boolean itemViewSwipeEnabled) {
        callback.setItemViewSwipeEnabled(itemViewSwipeEnabled);
    }

    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        super.startDrag(viewHolder);
    }
}
