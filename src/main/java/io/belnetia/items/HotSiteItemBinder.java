/*
 * Binds LinkItem entries to the hot-site row. The title comes from the item's name and the rounded
 * icon from its drawable resource id, both set per item in the data binder.
 */
package io.belnetia.items;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.makeramen.roundedimageview.RoundedImageView;

import io.fusiond.R;
import io.belnetia.pojo.item.LinkItem;
import io.belnetia.pojo.item.NamedItem;

public class HotSiteItemBinder implements cn.uc.android.lib.valuebinding.core.RecyclerViewBinding.ItemBinding<NamedItem> {

    @NonNull
    @Override
    public cn.uc.android.lib.valuebinding.core.RecyclerViewBinding.ItemDataBinder<NamedItem> getDataBinder() {
        return (recyclerView, xHolder, item, position) -> {
            // Cast assumes a LinkItem, the only type getTypeTeller() accepts; its icon is a drawable resource
            // id, not a URL as for recommended apps.
            LinkItem linkItem = (LinkItem) item;
            xHolder.setViewData(R.id.tv_title, linkItem.getName());
            ((RoundedImageView) xHolder.findView(R.id.iv_site_icon)).setImageResource(linkItem.getIconId());
        };
    }

    @NonNull
    @Override
    public cn.uc.android.lib.valuebinding.core.RecyclerViewBinding.ItemViewBinder getViewBinder() {
        // No view binder is supplied; all setup happens per item in the data binder.
        return null;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.layout_hot_site_item;
    }

    @Nullable
    @Override
    public cn.uc.android.lib.valuebinding.core.RecyclerViewBinding.ItemDataTypeTeller<NamedItem> getTypeTeller() {
        // Accepts LinkItem and its subclasses; any other NamedItem fails the test, which keeps the
        // data binder's cast valid.
        return item -> item instanceof LinkItem;
    }
}
