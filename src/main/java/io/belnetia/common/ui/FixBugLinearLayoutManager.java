/*
 * LinearLayoutManager that catches IndexOutOfBoundsException thrown while laying out children,
 * prints it, and goes on.
 */
package io.belnetia.common.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Swallows RecyclerView's "Inconsistency detected" IndexOutOfBoundsException that a layout pass
 * throws when the adapter's data changes under it.
 */
public class FixBugLinearLayoutManager extends LinearLayoutManager {

    public FixBugLinearLayoutManager(Context context) {
        super(context);
    }

    public FixBugLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Only IndexOutOfBoundsException is caught; any other exception from layout still
            // propagates.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // The failed pass leaves the children as they were; the next layout pass tries again.
            e.printStackTrace();
        }
    }
}
