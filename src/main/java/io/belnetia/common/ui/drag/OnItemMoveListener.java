package io.belnetia.common.ui.drag;

/**
 * interface to process RecyclerView item move events
 */
public interface OnItemMoveListener {
    void onMove(int from, int to);
}
