/*
 * Lists websites loaded by the view model; show opens a new instance on the given activity.
 * Tapping a row opens its URL through PageStack and closes this screen. The item binder's own
 * click does the same for a site that is already added. A site not yet added is handed to the view
 * model with its position instead.
 */
package io.belnetia.mvvm.view;

import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.crypto.XorDecoder;

import cn.uc.android.lib.easyfragment.EasyFragmentActivity;
import cn.uc.android.lib.easyfragment.annotation.FragmentId;
import cn.uc.android.lib.valuebinding.core.RecyclerViewBinding;

import io.fusiond.R;
import io.belnetia.common.ui.FixBugLinearLayoutManager;
import io.belnetia.items.LocalWebsiteItemBinder;
import io.belnetia.mvvm.view.base.BaseView;
import io.belnetia.mvvm.viewmodel.WebsiteViewModel;
import io.belnetia.pojo.PageStack;
import io.belnetia.pojo.item.ColorItem;

@FragmentId(parent = R.id.easyfragment_layout_content_container, value = R.layout.fragment_website_layout)
public class WebsiteView extends BaseView<WebsiteViewModel> {

    public static void show(EasyFragmentActivity fa) {
        WebsiteView view = new WebsiteView();
        view.open(fa, true);
    }

    @Override
    public void initViews() {
        super.initViews();
        setTitle(XorDecoder.decode(new byte[]{}, ""));
        // The toolbar arrow closes with true, while openItem closes with false.
        setToolbarNavigation(R.drawable.ic_arrow_back_white_24dp, view -> close(true));
        RecyclerViewBinding.Builder builder = new RecyclerViewBinding.Builder();
        builder.setLayoutManager(new FixBugLinearLayoutManager(getContext()));
        builder.setRecyclerView((RecyclerView) findView(R.id.rv_list));
        builder.setItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        // sites already added are opened, others are handed to the view model
        LocalWebsiteItemBinder.OnSiteClickListener listener = (item, position) -> {
            if (item.isAdded()) {
                openItem(item);
            } else {
                WebsiteViewModel viewModel = getViewModel();
                viewModel.selectWebsite(getContext(), item, position);
            }
        };

        builder.setItemBinder(new LocalWebsiteItemBinder(listener));

        builder.setOnItemClickListener((View view, ColorItem item, int position) -> openItem(item));

        RecyclerViewBinding binding = builder.build();
        // The list binding is registered under its key before loadWebsites is called.
        bindList(XorDecoder.decode(new byte[]{}, ""), binding);

        WebsiteViewModel viewModel = getViewModel();
        viewModel.loadWebsites(getContext());
    }

    private void openItem(ColorItem item) {
        // Opens the page first, then closes this screen. Both the row tap and the binder's click
        // on an added site end here.
        PageStack.getInstance().openPage(getActivity(), item.getUrl());
        close(false);
    }
}
