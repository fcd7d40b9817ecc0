/*
 * Describes the list row for PlaceholderItem entries. It supplies only the layout and a type test
 * and binds no item data, so the row shows only what the layout itself contains.
 */
package io.belnetia.items;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import io.fusiond.R;
import io.belnetia.pojo.item.NamedItem;
import io.belnetia.pojo.item.PlaceholderItem;

public class AddSiteItemBinder implements cn.uc.android.lib.valuebinding.core.RecyclerViewBinding.ItemBinding<NamedItem> {
    @NonNull
    @Override
    public cn.uc.android.lib.valuebinding.core.RecyclerViewBinding.ItemDataBinder<NamedItem> getDataBinder() {
        return null;
    }

    @NonNull
    @Override
    public cn.uc.android.lib.valuebinding.core.RecyclerViewBinding.ItemViewBinder getViewBinder() {
        return null;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.layout_add_site_item;
    }

    @Nullable
    @Override
    public cn.uc.android.lib.valuebinding.core.RecyclerViewBinding.ItemDataTypeTeller<NamedItem> getTypeTeller() {
        // instanceof also accepts subclasses of PlaceholderItem.
        return item -> item instanceof PlaceholderItem;
    }
}
