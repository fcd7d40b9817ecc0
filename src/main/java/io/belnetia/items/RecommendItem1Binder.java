/*
 * Binds AppItem entries whose style is 1 to the first recommend layout, setting the title, icon
 * URL and description through the holder's setViewData.
 */
package io.belnetia.items;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.fusiond.R;
import io.belnetia.pojo.item.AppItem;
import io.belnetia.pojo.item.NamedItem;

public class RecommendItem1Binder implements cn.uc.android.lib.valuebinding.core.RecyclerViewBinding.ItemBinding<NamedItem> {
    @NonNull
    @Override
    public cn.uc.android.lib.valuebinding.core.RecyclerViewBinding.ItemDataBinder<NamedItem> getDataBinder() {
        return (recyclerView, xHolder, item, position) -> {
            //cast to AppItem
            AppItem appItem = (AppItem) item;
            // The title comes from the NamedItem name; only the icon URL and description need the
            // AppItem cast.
            xHolder.setViewData(R.id.tv_title, item.getName());
            xHolder.setViewData(R.id.iv_site_icon, appItem.getIconUrl());
            xHolder.setViewData(R.id.tv_desc, appItem.getDescription());

        };
    }

    @Nullable
    @Override
    public cn.uc.android.lib.valuebinding.core.RecyclerViewBinding.ItemDataTypeTeller<NamedItem> getTypeTeller() {
        // This test and RecommendItemBinder's (style != 1) are exact complements, so each AppItem
        // matches exactly one of the two binders.
        return item -> (item instanceof AppItem) && ((AppItem) item).getStyle() == 1;
    }

    @NonNull
    @Override
    public cn.uc.android.lib.valuebinding.core.RecyclerViewBinding.ItemViewBinder getViewBinder() {
        return null;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.layout_recommend_item1;
    }
}
