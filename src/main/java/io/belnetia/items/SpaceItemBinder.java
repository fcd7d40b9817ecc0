/*
 * Renders SpaceItem entries as blank rows whose height comes from each item's value, giving
 * adjustable gaps in a list.
 */
package io.belnetia.items;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import io.fusiond.R;
import io.belnetia.pojo.item.SpaceItem;
import io.belnetia.pojo.item.NamedItem;

public class SpaceItemBinder implements cn.uc.android.lib.valuebinding.core.RecyclerViewBinding.ItemBinding<NamedItem> {

    @NonNull
    @Override
    public cn.uc.android.lib.valuebinding.core.RecyclerViewBinding.ItemDataBinder<NamedItem> getDataBinder() {
        return (recyclerView, xHolder, item, i) -> {
            SpaceItem spaceItem = (SpaceItem) item;
            // New layout params are set on every bind, so a reused row takes the new item's
            // height; the value is in pixels, so 24 gives a full-width row 24 px tall.
            xHolder.getItemView().setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, spaceItem.getValue()));
        };
    }

    @NonNull
    @Override
    public cn.uc.android.lib.valuebinding.core.RecyclerViewBinding.ItemViewBinder getViewBinder() {
        return null;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.layout_space_item;
    }

    @Nullable
    @Override
    public cn.uc.android.lib.valuebinding.core.RecyclerViewBinding.ItemDataTypeTeller<NamedItem> getTypeTeller() {
        return item -> item instanceof SpaceItem;
    }
}
