/*
 * Wraps an inner RecyclerView adapter and places header views before its items and footer views
 * after them, counting only views that are VISIBLE. Wrapper positions map to inner positions by
 * subtracting the visible header count. Headers and footers get negative view types and ids from
 * reserved bands, so onCreateViewHolder can tell them apart and wrap the stored view in a
 * StaticViewHolder. Binding and lifecycle calls for those holders stop in the wrapper, while the
 * rest go to the inner adapter, and its change events come back shifted the same way.
 */
package cn.uc.android.lib.valuebinding.ui;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewAdapterWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    /**
     * Views are kept in the order they were added; a view's list index stays the same while it is
     * hidden, but only visible views take a position.
     */
    private List<View> headers = new ArrayList<>();
    private List<View> footers = new ArrayList<>();
    /**
     * Footer toggles post notifyDataSetChanged through this handler, so the refresh runs on the
     * main thread after the current call returns.
     */
    private Handler refreshHandler = new Handler(Looper.getMainLooper());
    /**
     * Passes the changes the inner adapter reports on at wrapper positions. It is registered while
     * the wrapper is attached to a RecyclerView, so the inner adapter can still take
     * setHasStableIds before that.
     */
    private final RecyclerView.AdapterDataObserver innerObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            // A full reset carries no positions, so nothing needs shifting.
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(getHeaderCount() + positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(getHeaderCount() + positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(getHeaderCount() + positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(getHeaderCount() + positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            notifyItemMoved(getHeaderCount() + fromPosition, getHeaderCount() + toPosition);
        }
    };
    /**
     * Number of RecyclerViews currently attached; the observer is added on the step from 0 to 1
     * and removed on the step from 1 to 0, so one wrapper can serve several views.
     */
    private int attachedCount;
    
    private RecyclerViewAdapterWrapper(RecyclerView.Adapter<?> adapter) {
        // Unchecked cast so the inner adapter, whatever its holder type, can be called with
        // RecyclerView.ViewHolder arguments.
        this.adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>)adapter;
    
    }
    
    public static RecyclerViewAdapterWrapper wrap(RecyclerView.Adapter<?> adapter) {
        return new RecyclerViewAdapterWrapper(adapter);
    }
    
    private int toAdapterPosition(int position) {
        // Example: with 2 visible headers, wrapper position 5 is inner position 3; the result is
        // only meaningful for positions that are neither header nor footer.
        return  position - getHeaderCount();
    }
    
    public RecyclerViewAdapterWrapper addHeaders(List<View> addition) {
        for (View view : addition) {
            addHeader(view);
        }
        return this;
    }
    
    @Override
    public int getItemCount() {
        // Hidden views add nothing; for example, 8 inner items, 3 headers with one GONE and 1
        // visible footer give 11.
        int wrapperCount = getHeaderCount() + getFooterCount();
        return adapter.getItemCount() + wrapperCount;
    }
    
    @Override
    public long getItemId(int position) {
        if (isHeaderPosition(position)) {
            // Header ids count down from -10000 by list index rather than by position, so a header
            // keeps its id when an earlier header is hidden.
            return -10000 - toListIndex(headers, position);
        }
        if (isFooterPosition(position)) {
            // Index of the footer in the footer list. For example, with 10 items in total and
            // 2 visible footers, position 9 gives index 1 and id -20001.
            return -20000 - toListIndex(footers, position - (getItemCount() - getFooterCount()));
        }
        return adapter.getItemId(toAdapterPosition(position));
    }
    
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        adapter.onAttachedToRecyclerView(recyclerView);
        // Post-increment means only the first attachment registers the observer, so inner events
        // are not forwarded twice.
        if (attachedCount++ == 0) {
            adapter.registerAdapterDataObserver(innerObserver);
        }
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Header and footer views are shown as they are and need no binding; payloads are passed
        // on only for inner items.
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            return;
        }
        adapter.onBindViewHolder(holder, toAdapterPosition(position), payloads);
    
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types from -10000 down to -19999 map back to a header list index, for example -10002
        // gives headers.get(2); types from -20000 down to -29999 map to footers the same way.
        if (viewType <= -10000 && viewType > -20000) {
            View view = headers.get(-10000 - viewType);
            return new StaticViewHolder(view);
        }
        if (viewType <= -20000 && viewType > -30000) {
            View view = footers.get(-20000 - viewType);
            return new StaticViewHolder(view);
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }
    
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        adapter.onDetachedFromRecyclerView(recyclerView);
        // Pre-decrement means the observer is removed only when the last RecyclerView detaches.
        if (--attachedCount == 0) {
            adapter.unregisterAdapterDataObserver(innerObserver);
        }
    }
    
    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        if (holder instanceof StaticViewHolder) {
            // Header and footer holders get the base adapter's default answer and never reach the
            // inner adapter.
            return super.onFailedToRecycleView(holder);
        }
        return adapter.onFailedToRecycleView(holder);
    }
    
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof StaticViewHolder) {
            // Static holders were made by the wrapper, so the inner adapter never sees them in its
            // view lifecycle calls.
            return;
        }
        adapter.onViewAttachedToWindow(holder);
    }
    
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof StaticViewHolder) {
            return;
        }
        adapter.onViewDetachedFromWindow(holder);
    }
    
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof StaticViewHolder) {
            return;
        }
        adapter.onViewRecycled(holder);
    }
    
    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // RecyclerView.Adapter refuses this change once observers are registered, so it has to
        // happen before the wrapper is attached, while neither adapter has observers.
        super.setHasStableIds(hasStableIds);
        adapter.setHasStableIds(hasStableIds);
    }
    
    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            // View types use the same bands as ids, so onCreateViewHolder can recover the list
            // index from the type alone.
            return -10000 - toListIndex(headers, position);
        }
        if (isFooterPosition(position)) {
            return -20000 - toListIndex(footers, position - (getItemCount() - getFooterCount()));
        }
        int itemViewType = adapter.getItemViewType(toAdapterPosition(position));
        // Inner types in this range would be read as headers or footers in onCreateViewHolder, so
        // they are refused at once.
        if (itemViewType <= -10000 && itemViewType >= -30000) {
            throw new IllegalStateException("Avoid using viewType less than -10000 and greater than -20000, " +
                    "they are reserved for headerView and footerView in RecyclerViewAdapterWrapper.");
        }
        return itemViewType;
    }
    
    
    public RecyclerViewAdapterWrapper addFooters(List<View> footerViews) {
        for (View footerView : footerViews) {
            addFooter(footerView);
        }
        return this;
    }
    
    public RecyclerViewAdapterWrapper addHeader(View headerView) {
        // Null views and views already in the list are ignored, so a view appears at most once;
        // adding calls no notify method.
        if (headerView != null && !headers.contains(headerView)) {
            headers.add(headerView);
        }
        return this;
    }
    
    public RecyclerViewAdapterWrapper addFooter(View footerView) {
        if (footerView != null && !footers.contains(footerView)) {
            footers.add(footerView);
        }
        return this;
    }
    
    public int getHeaderCount() {
        // Counted again on every call from the views themselves, so visibility changes made
        // outside the wrapper count at once.
        int count = 0;
        for (View view : headers) {
            if (view.getVisibility() == View.VISIBLE) {
                ++count;
            }
        }
        return count;
    }
    
    public RecyclerViewAdapterWrapper setFirstFooterVisible(boolean visible) {
        return setFooterVisible(0, visible);
    }
    
    public RecyclerViewAdapterWrapper setFooterVisible(int footerIndex, boolean visible) {
        // Indexes past the end of the footer list are ignored.
        if (footerIndex >= footers.size()) {
            return this;
        }
        View footer = footers.get(footerIndex);
        // Only a real change leads to a refresh; GONE and INVISIBLE both count as not visible, so
        // hiding an INVISIBLE footer does nothing and leaves it INVISIBLE.
        if (footer != null && (footer.getVisibility() == View.VISIBLE) != visible) {
            if (visible) {
                footer.setVisibility(View.VISIBLE);
                // A full refresh is posted because the item count and the footer positions change
                // with the footer's visibility.
                refreshHandler.post(this::notifyDataSetChanged);
            } else {
                footer.setVisibility(View.GONE);
                refreshHandler.post(this::notifyDataSetChanged);
            }
        }

        return this;
    }
    
    public boolean isHeaderPosition(int position) {
        // Only visible headers take positions, as in getHeaderCount.
        return position < getHeaderCount();
    }

    /**
     * List index of the visibleIndex-th visible view. For example, with the first of two views
     * GONE, visible index 0 gives list index 1.
     */
    private static int toListIndex(List<View> views, int visibleIndex) {
        for (int i = 0; i < views.size(); i++) {
            // Post-decrement tests before counting down, so the match is the visibleIndex-th
            // visible view; -1 means there are not that many visible views.
            if (views.get(i).getVisibility() == View.VISIBLE && visibleIndex-- == 0) {
                return i;
            }
        }
        return -1;
    }
    
    public int getFooterCount() {
        int count = 0;
        for (View view : footers) {
            if (view.getVisibility() == View.VISIBLE) {
                ++count;
            }
        }
        return count;
    }
    
    public boolean isFooterPosition(int position) {
        // Example: with 11 items and 1 visible footer, only position 10 is a footer; with no
        // visible footers no valid position is.
        return position >= getItemCount() - getFooterCount();
    }
    
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            return;
        }
        adapter.onBindViewHolder(holder, toAdapterPosition(position));
    }
    
    /**
     * Holds a header or footer view as it is; the wrapper tells these holders apart by their type
     * to keep them from the inner adapter.
     */
    private static class StaticViewHolder extends RecyclerView.ViewHolder {
        
        private StaticViewHolder(View itemView) {
            super(itemView);
        }
    }
}
