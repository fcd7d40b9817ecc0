/*
 * Binds a RecyclerView to a single value. The Builder collects layout ids, which double as view
 * types, together with view binders, data binders and type tellers. build() then installs a
 * BinderAdapter, wrapped in a RecyclerViewAdapterWrapper when footer or header views were added,
 * and registers a value listener that passes every new value to BinderAdapter.applyUpdate. A List
 * or null replaces all items, while a DataUpdate inserts, appends, updates or deletes items and
 * sends the matching notify call, shifted by the wrapper's header count. A KeyProvider maps items
 * to their indices and to the holders that last showed them, and an optional PageScrollListener is
 * reset whenever a whole list is set.
 */
package cn.uc.android.lib.valuebinding.core;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.Space;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.uc.android.lib.valuebinding.ui.RecyclerViewAdapterWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the wrapper and scroll controller that build() creates, so that setEnabled can switch
 * paging and the first footer afterwards.
 */
public class RecyclerViewBinding extends ViewBinding<RecyclerView ,Object> {

    /**
     * Set only by Builder.build when header or footer views exist; while it is null, setEnabled
     * leaves footers alone.
     */
    private RecyclerViewAdapterWrapper adapterWrapper;


    public interface OnItemClickListener<T> {
        void onItemClick(View v, T data, int position);
    }

    public interface OnItemLongClickListener<T> {
        boolean onItemLongClick(View v, T data, int position);
    }

    /**
     * Keys index both keyPositions and holders in BinderAdapter, so items that share a key
     * collapse to the entry written last. Keyed updates and deletes throw if the key is null.
     */
    public interface KeyProvider<T> {
        String getKey(T itemData);
    }

    /**
     * Serves as the ItemHolder given to view binders when a holder is created, and as the
     * ItemDataHolder given to data binders on each bind.
     */
    private static class BinderViewHolder extends RecyclerView.ViewHolder implements ItemHolder, ItemDataHolder {

        private Object data;

        /**
         * Survives rebinding, so each view id is searched with findViewById and wrapped by
         * ViewBindingFactory at most once per holder.
         */
        private SparseArray<ViewBinding> cachedViews = new SparseArray<>();

        public void setData(Object data) {
            this.data = data;
        }

        public Object getData() {
            return data;
        }

        /**
         * Converts the adapter position into an index into the data list. When the RecyclerView
         * uses the wrapper, the header count is subtracted: with 2 headers, adapter position 5
         * gives index 3. A holder without a position yields a negative value, which the click
         * handlers reject.
         */
        public int getDataPosition() {
            int pos = getAdapterPosition();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if(adapter instanceof RecyclerViewAdapterWrapper) {
                pos -= ((RecyclerViewAdapterWrapper) adapter).getHeaderCount();
            }
            return pos;
        }

        private RecyclerView recyclerView;

        public RecyclerView getRecyclerView() {
            return recyclerView;
        }

        private BinderViewHolder(RecyclerView recyclerView, View itemView) {
            super(itemView);
            this.recyclerView = recyclerView;
        }

        /**
         * Creates the ViewBinding lazily on the first call for an id and reuses it afterwards.
         */
        private ViewBinding getCachedView(@IdRes int viewId) {
            ViewBinding viewBinding = cachedViews.get(viewId);
            if(viewBinding == null) {
                viewBinding = ViewBindingFactory.create(itemView.findViewById(viewId));
                cachedViews.put(viewId, viewBinding);
            }
            return viewBinding;
        }

        @Override
        public <DataType> void setViewData(@IdRes int viewId, DataType dataValue) {
            getCachedView(viewId).setValue(dataValue);
        }

        /**
         * Looks in three places in order: a ViewBinding already cached for the id, then a View
         * stored as the item view's tag under that id, then findViewById. A null result is not
         * stored, so later calls for the same id search again.
         */
        @Override
        public <V extends View> V findView(int viewId) {
            ViewBinding vb = cachedViews.get(viewId);
            if(vb != null) {
                return (V)vb.getView();
            }

            // 未绑定的View用tag缓存

            Object value = itemView.getTag(viewId);
            if(value != null && value instanceof View) {
                return (V)value;
            }

            View v = itemView.findViewById(viewId);
            if(v != null) {
                itemView.setTag(viewId, v);
            }
            return (V)v;
        }


        @Override
        public View getItemView() {
            return itemView;
        }
    }

    public interface PageListener {
        /**
         * 可以在该回调中处理分页请求.
         * @param page 需要加载的页数
         */
        void onPageChanged(int page);
    }

    /**
     * Holds a Space for items that no type teller matched; onBindViewHolder returns early for it
     * without touching the data.
     */
    private static class EmptyViewHolder extends RecyclerView.ViewHolder {

        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Owns the item list. Every change goes through applyUpdate, which keeps keyPositions in step
     * with the list.
     */
    private static class BinderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Items in display order; an item's index plus the wrapper's header count gives its
         * adapter position.
         */
        private final List data = new ArrayList();

        /**
         * Maps each key to its index in data, and is filled only when a keyProvider is set.
         */
        private final Map<String, Integer> keyPositions = new HashMap<>();
        /**
         * Maps each key to the holder that last bound an item with that key. Entries can be stale
         * after recycling, which is why applyUpdate re-checks the holder's data.
         */
        private final Map<String, BinderViewHolder> holders = new HashMap<>();
        /**
         * These three arrays are keyed by layout resource id, which is also the view type.
         */
        private SparseArray<ItemViewBinder> viewBinders;
        private SparseArray<ItemDataTypeTeller> typeTellers;
        private SparseArray<ItemDataBinder> dataBinders;
        private KeyProvider keyProvider;
        private OnItemClickListener clickListener;
        private OnItemLongClickListener longClickListener;

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * With a single registered type, its layout id is returned without inspecting the data.
         * Otherwise the types are scanned in ascending key order and the first teller that matches
         * wins; a type reached in the scan without a teller throws. When nothing matches, the
         * sentinel is returned, and it must equal the check in onCreateViewHolder.
         */
        @Override
        public int getItemViewType(int position) {
            if(viewBinders.size() == 1) {
                // single type list, no need to take time to loop
                return viewBinders.keyAt(0);
            }
            Object itemData = data.get(position);
            for(int i=0; i<viewBinders.size(); i++) {
                int viewType = viewBinders.keyAt(i);
                ItemDataTypeTeller teller = typeTellers.get(viewType);
                if(teller == null) {
                    throw new IllegalStateException("ItemDataTypeTeller is required for multi-item RecyclerView, but not found for item at position: " + position);
                }
                if(teller.matches(itemData)) {
                    return viewType;
                }
            }
            Log.w("RecyclerViewBinding", "Unsupported data type found at position: " + position + ", will be digested by a dummy view.");
            return -9999999;
        }

        /**
         * Recomputes the view type to choose the data binder. With a keyProvider, it also stores
         * the item on the holder and records the holder under the item's key, so keyed updates can
         * find a row that is on screen.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if(holder instanceof EmptyViewHolder) {
                return;
            }
            Object dataValue = data.get(position);
            BinderViewHolder binderHolder = (BinderViewHolder)holder;
            int type = getItemViewType(position);
            ItemDataBinder binder = dataBinders.get(type);
            if(binder != null) {
                binder.bindData(binderHolder.getRecyclerView(), binderHolder, dataValue, position);
            }
            if (keyProvider != null) {
                binderHolder.setData(dataValue);
                String key = keyProvider.getKey(dataValue);
                if (key != null) {
                    holders.put(key, binderHolder);
                }
            }
        }

        /**
         * The view type is a layout id and is inflated as such. The view binder runs once per
         * created holder, not once per bind. The click lambdas work out the index when the click
         * happens rather than capturing a position, so they stay correct after later inserts and
         * removals.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if(viewType == -9999999) {
                // dummy view for unsupported data types
                return new EmptyViewHolder(new Space(parent.getContext()));
            }
            Context context = parent.getContext();
            View v = LayoutInflater.from(context).inflate(viewType, parent, false);
            BinderViewHolder holder = new BinderViewHolder((RecyclerView)parent, v);
            ItemViewBinder viewBinder = viewBinders.get(viewType);
            if(viewBinder != null) {
                viewBinder.bindView((RecyclerView)parent, holder);
            }
            if(clickListener != null) {
                v.setOnClickListener((clickView)-> {
                    int position = holder.getDataPosition();
                    // Ignores clicks from a holder that has no position (a negative index) or an
                    // index at or beyond the end of data.
                    if(position < 0 || position > data.size() - 1) return;
                    clickListener.onItemClick(clickView, data.get(position), position);
                });
            }
            if(longClickListener != null) {
                v.setOnLongClickListener(clickView-> {
                    int position = holder.getDataPosition();
                    // Same check as for clicks: such long presses are not handled.
                    if(position < 0 || position > data.size() - 1) return false;
                    return longClickListener.onItemLongClick(clickView, data.get(position), position);
                });
            }
            return holder;
        }

        /**
         * Entry point of the value listener. The adapter argument is whichever adapter receives
         * notifications, either BinderAdapter itself or the wrapper, so every notified position
         * adds headerCount. For example, with 1 header and 3 items, appending one item makes the
         * size 4 and calls notifyItemInserted(1 + 3 - 1 = 3).
         */
        private void applyUpdate(RecyclerView.Adapter<?> adapter, Object dataUpdate) {
            // Null clears the list, and any List replaces it; both cases rebuild all keys and
            // redraw everything.
            if(dataUpdate == null || dataUpdate instanceof List) {
                this.data.clear();
                if (dataUpdate != null) {
                    this.data.addAll((List) dataUpdate);
                }
                updateKeyPositions(this.data, true);
                adapter.notifyDataSetChanged();
                return;
            }
            // Any value that is neither null, a List nor a DataUpdate is rejected.
            if(!(dataUpdate instanceof DataUpdate)) {
                throw new IllegalArgumentException("unsupported data type: " + dataUpdate);
            }
            DataUpdate update = (DataUpdate) dataUpdate;
            int count;
            List itemList;
            // Matching is by value, so the default branch placed before cases 6 and 7 does not
            // catch them. Types 4 and 5, and any type not listed, go to the keyed overload, which
            // acts only on 4 and 5.
            switch (update.type) {
                case 0:{
                    // insert a single item at the top
                    this.data.add(0, update.data);
                    updateKeyPositions(this.data, true);
                    adapter.notifyItemInserted(headerCount(adapter));
                    break;
                }
                case 1:{
                    // prepend a list
                    this.data.addAll(0, (List)update.data);
                    updateKeyPositions(this.data, true);
                    adapter.notifyItemRangeInserted(headerCount(adapter), ((List)update.data).size());
                    break;
                }
                case 2:{
                    // append a single item
                    this.data.add(update.data);
                    // Appending leaves the existing indices unchanged, so only the new item's key
                    // is added instead of rebuilding the map.
                    if (keyProvider != null) {
                        this.keyPositions.put(keyProvider.getKey(update.data), data.size() - 1);
                    }
                    adapter.notifyItemInserted(headerCount(adapter) + data.size() - 1);
                    break;
                }
                case 3:{
                    // append a list
                    itemList = (List)update.data;
                    // Read before addAll, so this is the adapter position of the first new item.
                    // With 2 headers, 5 items and 3 appended items, the range inserted is (7, 3).
                    count = headerCount(adapter) + this.data.size();
                    this.data.addAll(itemList);
                    // Passing false numbers only the appended items, starting at the old size.
                    updateKeyPositions(itemList, false);
                    adapter.notifyItemRangeInserted(count, itemList.size());
                    break;
                }
                default:
                    // update or delete a single item by key
                    applyUpdate(adapter, update, update.type);
                    break;
                case 6:{
                    // insert a single item at index
                    if(update.index < 0 || update.index > this.data.size()) {
                        throw new IllegalArgumentException("Invalid index " + update.index + " for INSERT_SINGLE binding data, internal data list size=" + this.data.size());
                    }
                    this.data.add(update.index, update.data);
                    updateKeyPositions(this.data, true);
                    adapter.notifyItemInserted(headerCount(adapter) + update.index);
                    break;
                }
                case 7:{
                    // insert a list at index
                    if(update.index < 0 || update.index > this.data.size()) {
                        throw new IllegalArgumentException("Invalid index " + update.index + " for INSERT_LIST binding data, internal data list size=" + this.data.size());
                    }
                    itemList = (List)update.data;
                    this.data.addAll(update.index, itemList);
                    updateKeyPositions(this.data, true);
                    adapter.notifyItemRangeInserted(headerCount(adapter) + update.index, ((List)update.data).size());
                    break;
                }
            }
        }

        /**
         * Adapter positions before the first item: the visible headers of a wrapper, not its
         * footers.
         */
        private int headerCount(RecyclerView.Adapter<?> adapter) {
            return adapter instanceof RecyclerViewAdapterWrapper ? ((RecyclerViewAdapterWrapper) adapter).getHeaderCount() : 0;
        }

        /**
         * With full set to true, it clears the map and numbers dataList from 0, so dataList must
         * be the whole data list. With false, dataList must already be appended to data, and
         * numbering starts at data.size() - dataList.size(): with 8 items after appending 3, the
         * keys get 5, 6 and 7. When keys repeat, the later index wins. Nothing happens without a
         * keyProvider.
         */
        private void updateKeyPositions(List dataList, boolean full) {
            if(keyProvider == null) return;
            int start = 0;
            if(full) {
                this.keyPositions.clear();
            } else {
                // dataList has already been appended to the end of data
                start = this.data.size() - dataList.size();
            }
            for(int i=0; i<dataList.size(); i++) {
                Object item = dataList.get(i);
                this.keyPositions.put(this.keyProvider.getKey(item), start + i);
            }
        }

        /**
         * Finds the target by the key of the new item. A null item, or a key with no recorded
         * index, returns without changes. A holder's position is used only if the cached holder
         * still holds data with the same key, because a recycled holder may show another item by
         * now.
         */
        private void applyUpdate(RecyclerView.Adapter<?> adapter, DataUpdate update, int type) {
            if(keyProvider == null) {
                throw new IllegalStateException("must provide an ItemDataKeyProvider for the RecyclerViewBinding for using UPDATE_SINGLE or DELETE_SINGLE");
            }
            Object newItem = update.data;
            if (newItem != null) {
                String key = keyProvider.getKey(newItem);
                if(key == null) {
                    throw new IllegalStateException("ItemDataKeyProvider must not return null");
                }
                Integer pos = keyPositions.get(key);
                if (pos == null) return;
                BinderViewHolder cachedHolder = holders.get(key);
                int viewHolderPosition = -1;
                if (cachedHolder != null && key.equals(keyProvider.getKey(cachedHolder.getData()))) {
                    // This position comes from the RecyclerView's own adapter, so it already
                    // includes any headers, unlike pos.
                    viewHolderPosition = cachedHolder.getAdapterPosition();
                }
                switch (type) {
                    case 4: {
                        // update
                        data.set(pos, update.data);
                        if (viewHolderPosition != -1) {
                            adapter.notifyItemChanged(viewHolderPosition);
                        }
                        break;
                    }
                    case 5: {
                        // delete
                        data.remove((int)pos);
                        updateKeyPositions(data, true);
                        if (viewHolderPosition != -1) {
                            adapter.notifyItemRemoved(viewHolderPosition);
                        } else {
                            // No holder shows it, yet the count has changed.
                            adapter.notifyItemRemoved(headerCount(adapter) + pos);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Protected; instances come from Builder.build.
     */
    protected RecyclerViewBinding(RecyclerView boundView) {
        super(boundView);
    }

    /**
     * A whole-list value (a List or null) first calls reset on the PageScrollListener, while
     * DataUpdate values leave paging alone.
     */
    @Override
    public void setValue(Object value) {
        if (scrollController instanceof PageScrollListener && (value == null || value instanceof List)) {
            ((PageScrollListener) scrollController).reset();
        }
        super.setValue(value);
    }

    /**
     * Created by build only when a page listener was given; otherwise it stays null and setEnabled
     * skips it.
     */
    private ScrollController scrollController;

    /**
     * setRecyclerView is required before build. The three SparseArrays are handed to the adapter
     * by reference, so a later addItemType also changes an adapter that was already built.
     */
    public static class Builder {
        private RecyclerView recyclerView;
        private RecyclerView.LayoutManager layoutManager;
        private RecyclerView.ItemDecoration itemDecoration;
        private KeyProvider keyProvider;
        private OnItemClickListener clickListener;
        private OnItemLongClickListener longClickListener;

        // page listener
        PageListener pageListener;

        private List<View> headerViews = new ArrayList<>();

        /**
         * 第一个footer可通过setEnabled显示或隐藏
         */
           private List<View> footerViews = new ArrayList<>();

        // view type & binder
        private SparseArray<ItemViewBinder> viewBinders = new SparseArray<>(1);
        private SparseArray<ItemDataTypeTeller> typeTellers = new SparseArray<>(1);
        private SparseArray<ItemDataBinder> dataBinders = new SparseArray<>(1);

        public Builder setRecyclerView(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
            return this;
        }

        /**
         * Keeps at most one footer: a second call replaces the first. A null view is ignored, and
         * the initial visibility is VISIBLE or GONE.
         */
        public Builder setFooterView(View footerView, boolean isVisible) {
            if(footerView != null) {
                if (footerViews.isEmpty()) {
                    footerViews.add(footerView);
                } else {
                    footerViews.set(0, footerView);
                }
                footerView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
            return this;
        }

        public Builder setLayoutManager(RecyclerView.LayoutManager layoutManager) {
            this.layoutManager = layoutManager;
            return this;
        }

        public Builder setItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
            this.itemDecoration = itemDecoration;
            return this;
        }

        public Builder setPageListener(PageListener pageListener){
            this.pageListener = pageListener;
            return this;
        }

        public Builder setOnLoadMoreListener(PageListener pageListener) {
            return setPageListener(pageListener);
        }

        /**
         * The layout id is both the layout to inflate and the view type, so registering the same
         * id again replaces its binders. A null teller leaves any earlier teller for that id in
         * place. Null binders are stored and then skipped by the adapter.
         */
        public <T> Builder addItemType(@LayoutRes int viewType
                , @Nullable ItemViewBinder itemViewBinder
                , @Nullable ItemDataBinder<T> dataBinder
                , @Nullable ItemDataTypeTeller<?> typeTeller) {
            viewBinders.put(viewType, itemViewBinder);
            dataBinders.put(viewType, dataBinder);
            if(typeTeller != null) {
                typeTellers.put(viewType, typeTeller);
            }
            return this;
        }

        public <T> Builder addItemType(@LayoutRes int viewType
                , ItemViewBinder itemViewBinder
                , ItemDataBinder<T> dataBinder) {
            return addItemType(viewType, itemViewBinder, dataBinder, null);
        }

        public <T> Builder addItemBinding(@NonNull ItemBinding<T> binding) {
            return addItemType(binding.getLayoutRes(), binding.getViewBinder(), binding.getDataBinder(), binding.getTypeTeller());
        }

        public <T> Builder setItemBinder(@NonNull ItemBinding<T> binding) {
            return addItemBinding(binding);
        }

        /**
         * 为数据项数据设置一个key
         * 如果想以DataUpdate的方式来发起数据更新,必须设置该值
         */
        public <T> Builder setKeyProvider(KeyProvider<T> keyProvider) {
            this.keyProvider = keyProvider;
            return this;
        }

        public <T> Builder setClickListener(OnItemClickListener<T> clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public <T> Builder setOnItemClickListener(OnItemClickListener<T> clickListener) {
            return setClickListener(clickListener);
        }

        public <T> Builder setItemClickListener(OnItemClickListener<T> clickListener) {
            return setClickListener(clickListener);
        }

        public <T> Builder setLongClickListener(OnItemLongClickListener<T> longClickListener) {
            this.longClickListener = longClickListener;
            return this;
        }

        /**
         * The layout manager is set before the PageScrollListener is created because that listener
         * receives recyclerView.getLayoutManager().
         */
        public RecyclerViewBinding build() {
            if(recyclerView == null) {
                throw new IllegalStateException("RecyclerView cannot be null.");
            }

            if(recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            }

            // With several types, getItemViewType needs a teller for each type and binding needs a
            // data binder. For example, 2 view binders, 2 data binders and 1 teller throw here.
            // With one type, tellers are never consulted.
            if(viewBinders.size() > 1
                    && (viewBinders.size() != dataBinders.size() || viewBinders.size() != typeTellers.size()))
            {
                throw new IllegalStateException("Must provide same count of ItemViewBinders/ItemDataBinders/ItemDataTypeTellers if there're more than one viewType");
            }

            RecyclerViewBinding binding = new RecyclerViewBinding(recyclerView);
            if(layoutManager != null) {
                recyclerView.setLayoutManager(layoutManager);
            } else {
                // use default linear layout manager
                recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
            }
            BinderAdapter adapter = new BinderAdapter();
            adapter.viewBinders = viewBinders;
            adapter.typeTellers = typeTellers;
            adapter.dataBinders = dataBinders;
            adapter.keyProvider = keyProvider;
            adapter.clickListener = clickListener;
            adapter.longClickListener = longClickListener;
            // Without headers or footers, the adapter notifies itself and headerCount is 0.
            // Otherwise the listener notifies the wrapper, so positions are shifted past its
            // headers.
            if(headerViews.isEmpty() && footerViews.isEmpty()) {
                recyclerView.setAdapter(adapter);

                binding.setValueListener((dataSource)-> {
                    adapter.applyUpdate(adapter, dataSource);
                });
            } else {
                // use wrapper
                binding.adapterWrapper = RecyclerViewAdapterWrapper
                        .wrap(adapter)
                        .addHeaders(headerViews)
                        .addFooters(footerViews);
                recyclerView.setAdapter(binding.adapterWrapper);

                binding.setValueListener((dataSource)-> {
                    adapter.applyUpdate(binding.adapterWrapper, dataSource);
                });
            }
            if(pageListener != null){
                // The Builder is passed along with the layout manager; it carries pageListener.
                binding.scrollController = new PageScrollListener(this, recyclerView.getLayoutManager());
                recyclerView.addOnScrollListener(binding.scrollController);
            }
            if(this.itemDecoration != null) {
                recyclerView.addItemDecoration(this.itemDecoration);
            }
            return binding;
        }
    }

    /**
     * One flag drives both automatic paging and the first footer's visibility; each part is
     * skipped when its object was not created. The two-argument overload below controls them
     * separately.
     */
    public void setEnabled(boolean enabled) {
        if(scrollController != null){
            scrollController.setEnabled(enabled);
        }

        if(adapterWrapper != null){
            adapterWrapper.setFirstFooterVisible(enabled);
        }
    }

    public void setEnabled(boolean enableAutoPage,boolean enableFooter) {
        if(scrollController != null){
            scrollController.setEnabled(enableAutoPage);
        }

        if(adapterWrapper != null){
            adapterWrapper.setFirstFooterVisible(enableFooter);
        }
    }


    /**
     * Both sub-interfaces are implemented by BinderViewHolder, which resolves views through its
     * cache and item-view tags.
     */
    public interface ItemViewFinder {
        View getItemView();
        <V extends View> V findView(@IdRes int viewId);
    }

    public interface ItemHolder extends ItemViewFinder {
    }

    public interface ItemDataHolder extends ItemViewFinder {
        /**
         * 设置数据到对应ID的视图
         * @param viewId 需要设置的视图ID
         * @param dataValue 需要设置的数据
         * @param <DataType> 数据的类型
         */
        <DataType> void setViewData(@IdRes int viewId, DataType dataValue);
    }

    /**
     * Called once per created holder, with the RecyclerView as parent.
     */
    public interface ItemViewBinder {
        void bindView(RecyclerView recyclerView, ItemHolder holder);
    }

    /**
     * Called on every bind with the item and the position given to onBindViewHolder.
     */
    public interface ItemDataBinder<T> {
        void bindData(RecyclerView recyclerView, ItemDataHolder holder, T dataValue, int position);
    }

    /**
     * Needed for every type once more than one is registered; among types, the first match in
     * ascending layout-id order wins.
     */
    public interface ItemDataTypeTeller<T> {
        boolean matches(T dataValue);
    }

    /**
     * Bundles one type's layout and hooks for addItemBinding.
     */
    public interface ItemBinding<T> {
        @LayoutRes int getLayoutRes();
        @NonNull ItemViewBinder getViewBinder();
        @NonNull ItemDataBinder<T> getDataBinder();
        @Nullable ItemDataTypeTeller<?> getTypeTeller();
    }
}
