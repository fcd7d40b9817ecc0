/*
 * Binds NameItem entries to a section header that shows the channel name and an optional "more"
 * button. Whether the button appears is fixed per binder instance: it is shown and wired to the
 * click listener passed at construction, or hidden when none was given.
 */
package io.belnetia.items;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import io.fusiond.R;
import io.belnetia.pojo.item.NameItem;
import io.belnetia.pojo.item.NamedItem;

public class WebsiteHeaderBinder implements cn.uc.android.lib.valuebinding.core.RecyclerViewBinding.ItemBinding<NamedItem> {
    private View.OnClickListener clickListener;

    public WebsiteHeaderBinder() {
        // Delegating with null gives a header whose "more" button is always hidden.
        this(null);
    }

    public WebsiteHeaderBinder(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public cn.uc.android.lib.valuebinding.core.RecyclerViewBinding.ItemViewBinder getViewBinder() {
        // The view binder is a no-op; all the work happens in the data binder.
        return (recyclerView, xHolder) -> {
            //do nothing;
        };
    }

    @NonNull
    @Override
    public cn.uc.android.lib.valuebinding.core.RecyclerViewBinding.ItemDataBinder<NamedItem> getDataBinder() {
        return (recyclerView, xHolder, item, position) -> {
            // Cast assumes a NameItem, the type getTypeTeller() accepts.
            xHolder.setViewData(R.id.tv_channel_name, ((NameItem) item).getName());
            TextView moreBtn = (TextView) xHolder.findView(R.id.tv_btn_more);
            // Both branches set visibility so the result does not depend on the layout's default.
            if (clickListener != null) {
                moreBtn.setVisibility(View.VISIBLE);
                moreBtn.setOnClickListener(clickListener);
            } else {
                moreBtn.setVisibility(View.GONE);
            }
        };
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_website_header;
    }

    @Nullable
    @Override
    public cn.uc.android.lib.valuebinding.core.RecyclerViewBinding.ItemDataTypeTeller<NamedItem> getTypeTeller() {
        return item -> item instanceof NameItem;
    }
}
