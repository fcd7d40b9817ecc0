/*
 * Builds the list of websites offered for adding, published under WEBSITE_LIST_KEY, and saves a
 * chosen site. Selecting a site marks it as added and persists it. It also posts a
 * WebsiteAddedEvent on the default EventBus and records an analytics event with the site's name
 * and URL.
 */
package io.belnetia.mvvm.viewmodel;

import app.crypto.XorDecoder;
import android.content.Context;

import cn.uc.android.lib.valuebinding.mvvm.BaseViewModel;

import io.belnetia.analytics.AnalyticsTracker;
import io.belnetia.menu.MenuProvider;
import io.belnetia.event.WebsiteAddedEvent;
import io.belnetia.pojo.EntryCatalog;
import io.belnetia.pojo.item.ColorItem;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class WebsiteViewModel extends BaseViewModel {

    public static final String WEBSITE_LIST_KEY = XorDecoder.decode(new byte[]{}, "");

    public void loadWebsites(Context context) {
        List entries = EntryCatalog.loadEntries(context);
        // mark entries saved already
        List<ColorItem> colors = MenuProvider.getSavedColors(context);
        // Each saved color replaces an equal catalog entry and is marked added, so the saved
        // colors end up at the end of the list rather than at their catalog positions.
        for (ColorItem color : colors) {
            int index = entries.indexOf(color);
            if (index != -1) {
                entries.remove(index);
            }
            color.setAdded(true);
        }
        if (!colors.isEmpty()) {
            entries.addAll(colors);
        }
        setValue(WEBSITE_LIST_KEY, entries);
    }

    /**
     * The entry at position is the one marked added, while colorItem is the one saved and
     * reported.
     */
    public void selectWebsite(Context context, ColorItem colorItem, int position) {
        List list = (List) getValue(WEBSITE_LIST_KEY);
        ((ColorItem) list.get(position)).setAdded(true);
        setValue(WEBSITE_LIST_KEY, list);

        MenuProvider.saveColor(context, colorItem);
        EventBus.getDefault().post(new WebsiteAddedEvent());
        AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""),
                XorDecoder.decode(new byte[]{}, ""), colorItem.getName(), XorDecoder.decode(new byte[]{}, ""),
                colorItem.getUrl());
    }
}
