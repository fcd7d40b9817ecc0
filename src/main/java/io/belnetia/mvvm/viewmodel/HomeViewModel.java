/*
 * Holds the home grid's menu items under ITEMS_KEY, together with the color items removed during
 * an editing session. loadItems builds the list in a fixed order: video menu, adult menu, a name
 * header, saved colors, then a trailing placeholder. It then inserts remote items after the video
 * block asynchronously. Editing methods change the stored list in place, and saveAndReport ends a
 * session by clearing edit flags, reporting removals and persisting the remaining colors.
 */
package io.belnetia.mvvm.viewmodel;

import app.crypto.XorDecoder;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import cn.uc.android.lib.valuebinding.mvvm.BaseViewModel;

import com.fensadex.Logs;

import io.belnetia.analytics.AnalyticsTracker;
import io.belnetia.menu.MenuProvider;
import io.belnetia.util.AppUtils;
import io.belnetia.pojo.item.AppItem;
import io.belnetia.pojo.item.ColorItem;
import io.belnetia.pojo.item.SpaceItem;
import io.belnetia.pojo.item.NameItem;
import io.belnetia.pojo.item.NamedItem;
import io.belnetia.pojo.item.PlaceholderItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeViewModel extends BaseViewModel {

    public static final String ITEMS_KEY = XorDecoder.decode(new byte[]{}, "");

    /**
     * Color items removed since the last save or reset; saveAndReport empties it after reporting
     * each one, and reset empties it without reporting.
     */
    private List<ColorItem> removedItems = new ArrayList<>();

    public void moveItem(int from, int to, RecyclerView.Adapter adapter) {
        List<NamedItem> items = (List<NamedItem>) getValue(ITEMS_KEY);
        Collections.swap(items, from, to);
        adapter.notifyItemMoved(from, to);
    }

    /**
     * Returns 4 for name headers, spacers and app items whose style is 1, and 1 for every other
     * item or when no list is stored yet.
     */
    public int getSpanSize(int position) {
        List<NamedItem> items = (List<NamedItem>) getValue(ITEMS_KEY);
        if (items == null) return 1;

        NamedItem item = items.get(position);
        if (item instanceof NameItem || item instanceof SpaceItem
                || (item instanceof AppItem && ((AppItem) item).getStyle() == 1)) {
            return 4;
        }
        return 1;
    }

    public void saveAndReport(Context context) {
        List<NamedItem> items = (List<NamedItem>) getValue(ITEMS_KEY);

        List<ColorItem> savedItems = new ArrayList<>();
        // Collects the color items in their current on-screen order, so the persisted order
        // follows any moves made while editing, and turns off their edit flag.
        for (int i = 0; i < items.size(); i++) {
            NamedItem item = items.get(i);
            if (item instanceof ColorItem) {
                ColorItem colorItem = (ColorItem) item;
                savedItems.add(colorItem);
                colorItem.setEdit(false);
            }
        }

        // Each removed item is reported with its URL passed through Logs.truncate with a limit of
        // 100, before the list is emptied.
        for (ColorItem colorItem : removedItems) {
            AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""),
                    XorDecoder.decode(new byte[]{}, ""), Logs.truncate(colorItem.getUrl(), 100));
        }
        removedItems.clear();

        // call this to make sure observers get the latest values
        setValue(ITEMS_KEY, items);

        MenuProvider.saveColors(context, savedItems);
    }

    public void startEditing() {
        List<NamedItem> items = (List<NamedItem>) getValue(ITEMS_KEY);
        for (int i = 0; i < items.size(); i++) {
            NamedItem item = items.get(i);
            if (item instanceof ColorItem) {
                ((ColorItem) item).setEdit(true);
            }
        }
        // call this to make sure observers get the latest values
        setValue(ITEMS_KEY, items);
    }

    /**
     * Only color items are remembered for reporting; removing any other item type just shrinks the
     * list.
     */
    public void removeItem(int position) {
        List<NamedItem> items = (List<NamedItem>) getValue(ITEMS_KEY);
        NamedItem removedItem = items.remove(position);
        if (removedItem instanceof ColorItem) {
            removedItems.add((ColorItem) removedItem);
        }
        // call this to make sure observers get the latest values
        setValue(ITEMS_KEY, items);
    }

    /**
     * Rebuilds the list from the stored menus, which discards unsaved moves and removals, and
     * forgets removed items without reporting them.
     */
    public void reset(Context context) {
        loadItems(context);
        removedItems.clear();
    }

    public void loadItems(Context context) {
        List<NamedItem> items = new ArrayList<>();
        List<NamedItem> videoMenu = MenuProvider.getVideoMenu(context);
        // The video menu size is kept because remote items are later inserted at this index,
        // directly after the video entries.
        int videoCount = videoMenu.size();
        items.addAll(videoMenu);
        items.addAll(MenuProvider.getAdultMenu(context));
        items.add(new NameItem(XorDecoder.decode(new byte[]{}, "")));
        items.addAll(MenuProvider.getSavedColors(context));
        items.add(new PlaceholderItem());
        setValue(ITEMS_KEY, items);

        loadSponsored(context, videoCount);
    }

    public int getRemovedCount() {
        return removedItems.size();
    }

    /**
     * Nothing is loaded when AppUtils.isExcludedCountry is true; otherwise loadRemoteMenu runs on
     * the io scheduler and its result is merged on the main thread.
     */
    public void loadSponsored(Context context, int videoCount) {
        if (AppUtils.isExcludedCountry())
            return;
        Observable.just(context)
                .map((Function<Context, List>) MenuProvider::loadRemoteMenu)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    if (items.isEmpty()) return;
                    List<NamedItem> menuItems = (List<NamedItem>) getValue(ITEMS_KEY);
                    // Inserts only when the entry at videoCount + 1 is not an AppItem; e.g. with 3
                    // video items the check reads index 4 and the remote items are inserted
                    // starting at index 3.
                    if (menuItems != null && !(menuItems.get(videoCount + 1) instanceof AppItem)) {
                        menuItems.addAll(videoCount, items);
                        setValue(ITEMS_KEY, menuItems);
                    }
                });
    }
}
