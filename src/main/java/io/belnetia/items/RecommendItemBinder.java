/*
 * Binds AppItem entries of any style other than 1 to the plain recommend layout and sets only the
 * title and icon URL. Items with style 1 go to RecommendItem1Binder instead, which also shows a
 * description.
 */
package io.belnetia.items;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.fusiond.R;
import io.belnetia.pojo.item.AppItem;
import io.belnetia.pojo.item.NamedItem;

public class RecommendItemBinder implements cn.uc.android.lib.valuebinding.core.RecyclerViewBinding.ItemBinding<NamedItem> {
    @NonNull
    @Override
    public cn.uc.android.lib.valuebinding.core.RecyclerViewBinding.ItemDataBinder<NamedItem> getDataBinder() {
        return (recyclerView, xHolder, item, position) -> {
            //cast to AppItem
            AppItem appItem = (AppItem) item;
            xHolder.setViewData(R.id.tv_title, item.getName());
            xHolder.setViewData(R.id.iv_site_icon, appItem.getIconUrl());
        };
    }

    @Nullable
    @Override
    public cn.uc.android.lib.valuebinding.core.RecyclerViewBinding.ItemDataTypeTeller<NamedItem> getTypeTeller() {
        // For example, an AppItem with style 0 or 2 passes here while one with style 1 does not;
        // entries that are not AppItem never pass.
        return item -> (item instanceof AppItem) && ((AppItem) item).getStyle() != 1;
    }

    @NonNull
    @Override
    public cn.uc.android.lib.valuebinding.core.RecyclerViewBinding.ItemViewBinder getViewBinder() {
        return null;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.layout_recommend_item;
    }
}
