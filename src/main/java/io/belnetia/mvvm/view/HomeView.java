/*
 * Shows the home grid of sites, recommendations and favorites, with a drag-to-reorder edit mode.
 * setupHotSites builds a four-column grid, registers one binder per item kind, attaches a drag
 * helper with dragging off, and binds the list under a key. A long press on a ColorItem turns
 * dragging on and starts editing. onMove forwards each move to the view model, and back leaves
 * editing, asking first if items were removed. The view registers with EventBus in onViewCreated
 * and unregisters in onDestroy. Favorite events reload the items, and the remote-config event
 * reloads sponsored entries.
 */
package io.belnetia.mvvm.view;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.uc.android.lib.easyfragment.annotation.FragmentId;
import cn.uc.android.lib.valuebinding.core.RecyclerViewBinding;
import app.crypto.XorDecoder;

import io.fusiond.R;
import io.belnetia.analytics.AnalyticsTracker;
import io.belnetia.common.ui.drag.DragTouchHelper;
import io.belnetia.common.ui.drag.OnItemMoveListener;
import io.belnetia.common.ui.drag.TouchCallback;
import io.belnetia.event.AddFavoriteEvent;
import io.belnetia.event.FavoriteUpdateEvent;
import io.belnetia.support.RemoteConfigActivatedEvent;
import io.belnetia.items.AddSiteItemBinder;
import io.belnetia.items.FavoriteSiteItemBinder;
import io.belnetia.items.HotSiteItemBinder;
import io.belnetia.items.RecommendItem1Binder;
import io.belnetia.items.RecommendItemBinder;
import io.belnetia.items.SpaceItemBinder;
import io.belnetia.items.WebsiteHeaderBinder;
import io.belnetia.menu.MenuProvider;
import io.belnetia.util.LinkOpener;
import io.belnetia.util.PrefsHelper;
import io.belnetia.mvvm.view.base.BaseView;
import io.belnetia.mvvm.viewmodel.HomeViewModel;
import io.belnetia.pojo.PageStack;
import io.belnetia.pojo.item.AppItem;
import io.belnetia.pojo.item.ColorItem;
import io.belnetia.pojo.item.LinkItem;
import io.belnetia.pojo.item.NamedItem;
import io.belnetia.pojo.item.PlaceholderItem;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@FragmentId(parent=R.id.easyfragment_layout_content_container, value=R.layout.fragment_home)
public class HomeView extends BaseView<HomeViewModel> implements OnItemMoveListener {

    private RecyclerView hotSitesList;
    private DragTouchHelper dragHelper;

    /**
     * True only while editing. It blocks item clicks, stops a second long press from re-entering
     * edit mode, and changes what back does.
     */
    private boolean dragMode;

    private void setupHotSites() {
        hotSitesList = (RecyclerView) findView(R.id.rv_hot_sites);
        // Each row has 4 spans; HomeSpanSizeLookup decides how many spans each item takes.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        layoutManager.setSpanSizeLookup(new HomeSpanSizeLookup(this));

        RecyclerViewBinding.Builder builder = new RecyclerViewBinding.Builder();
        builder.setRecyclerView(hotSitesList);
        builder.setLayoutManager(layoutManager);
        builder.setClickListener((View view, NamedItem namedItem, int idx) -> handleItemClick(namedItem));
        builder.setLongClickListener((view, namedItem, idx) -> {
            // Only a ColorItem starts editing, and only when not already editing. Otherwise false
            // is returned and the long press is not consumed.
            if(!dragMode && (namedItem instanceof ColorItem)) {
                dragHelper.setLongPressDragEnabled(true);
                dragMode = true;
                getViewModel().startEditing();
                return true;
            }
            return false;
        });
        builder.addItemBinding(new WebsiteHeaderBinder());
        builder.addItemBinding(new HotSiteItemBinder());

        builder.addItemBinding(new RecommendItemBinder());
        builder.addItemBinding(new RecommendItem1Binder());

        builder.addItemBinding(new SpaceItemBinder());
        // The remove callback passes the tapped item's position straight to removeItem.
        builder.addItemBinding(new FavoriteSiteItemBinder((v, pos) ->
                getViewModel().removeItem(pos)
        ));

        builder.addItemBinding(new AddSiteItemBinder());

        RecyclerViewBinding binding = builder.build();

        // TouchCallback reports moves to this view as an OnItemMoveListener, which reaches onMove
        // below.
        dragHelper = new DragTouchHelper(new TouchCallback(this));
        // Dragging stays off until a long press on a ColorItem turns it on; swiping is never
        // enabled.
        dragHelper.setLongPressDragEnabled(false);
        dragHelper.setItemViewSwipeEnabled(false);
        dragHelper.attachToRecyclerView(hotSitesList);

        bindValue(XorDecoder.decode(new byte[]{}, ""), binding);
    }

    @Override
    public boolean onBackPressed() {
        if(dragMode) {
            dragMode = false;
            dragHelper.setLongPressDragEnabled(false);
            // The removed count picks the path. Above zero, a dialog asks: OK saves and reports,
            // Cancel resets. At zero, the items reset without asking. For example, 2 removed puts
            // "2" between the two strings in the title.
            int itemCount = getViewModel().getRemovedCount();
            if(itemCount > 0) {
                new AlertDialog.Builder(getContext())
                    .setTitle(XorDecoder.decode(new byte[]{}, "") +itemCount+ XorDecoder.decode(new byte[]{}, ""))
                    .setPositiveButton(R.string.ok, (dialog, which) -> getViewModel().saveAndReport(getContext()))
                    .setNegativeButton(R.string.cancel, (dialog, which) -> getViewModel().reset(getContext()))
                    .create().show();
            }
            else {
                getViewModel().reset(getContext());
            }
            // Back is consumed whenever drag mode was on, whether or not a dialog is shown.
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        // Registration pairs with the unregister in onDestroy. EventBus throws if the same
        // subscriber registers twice without unregistering in between.
        EventBus.getDefault().register(this);
        setupHotSites();

        getViewModel().loadItems(getContext());

        // Reads the stored counter with a default of 0 and writes it back plus one, so the first
        // run stores 1.
        PrefsHelper.putInt(getContext(), XorDecoder.decode(new byte[]{}, ""), PrefsHelper.getInt(getContext(), XorDecoder.decode(new byte[]{}, ""), 0)+1);
    }

    /**
     * Page name sent with the visibility analytics event.
     */
    private static final String PAGE_NAME = XorDecoder.decode(new byte[]{}, "");

    @Override
    public void onLoadData() {
        super.onLoadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddFavoriteEvent(AddFavoriteEvent event) {
        getViewModel().loadItems(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFavoriteUpdateEvent(FavoriteUpdateEvent event) {
        // Same reload as onAddFavoriteEvent, but with the activity as the context.
        getViewModel().loadItems(getActivity());
    }

    @Override
    public void onMove(int from, int to) {
        getViewModel().moveItem(from, to, hotSitesList.getAdapter());
    }

    /**
     * No thread mode is given, so EventBus delivers on the posting thread. The null check skips
     * the reload when the fragment has no context.
     */
    @Subscribe
    public void onRecommendRefresh(RemoteConfigActivatedEvent event){
        if(getContext() != null) {
            // The size of the video menu is passed to loadSponsored as a count.
            getViewModel().loadSponsored(getContext(), MenuProvider.getVideoMenu(getContext()).size());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if(isVisibleToUser) {
            // Logged each time the page becomes visible to the user.
            AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""), PAGE_NAME);
        }
    }


    private void handleItemClick(NamedItem namedItem) {
        // Taps are ignored while dragging so reordering does not open pages.
        if (dragMode) return;
        if (namedItem instanceof PlaceholderItem) {
            AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""));
            // The placeholder item opens WebsiteView on the page host instead of a URL.
            WebsiteView.show(getPageHost());
        }
        else if (namedItem instanceof ColorItem) {
            PageStack.getInstance().openPage(getActivity(), ((ColorItem) namedItem).getUrl());

        }
        else if (namedItem instanceof LinkItem) {
            PageStack.getInstance().openPage(getActivity(), ((LinkItem) namedItem).getUrl());
            // Logs the item's name and its type, as text, after opening the link.
            AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""), namedItem.getName(), XorDecoder.decode(new byte[]{}, ""), String.valueOf(((LinkItem) namedItem).getType()));
        }
        else if (namedItem instanceof AppItem) {
            // fall back to the in-app page when no market app handles the link
            if(!LinkOpener.openUriInTargetApp(getContext(), ((AppItem) namedItem).getJumpUrl())){
                PageStack.getInstance().openPage(getActivity(), ((AppItem) namedItem).getJumpUrl());
            }
            // This event is logged in both branches, whether the target app opened the link or the
            // in-app page did.
            AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""), namedItem.getName());
        }
    }

}
