/*
 * Lists sponsored cards loaded by the view model. The page shows loading first, and a bound
 * Boolean live value switches it to the content or to an error. Each row stores its CardInfo in
 * the item view's tag when bound. The install button reads that tag, opens the card's jumpUrl and
 * closes the page.
 */
package io.belnetia.mvvm.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.uc.android.lib.easyfragment.annotation.FragmentId;
import cn.uc.android.lib.easyfragment.annotation.ViewId;
import cn.uc.android.lib.valuebinding.core.RecyclerViewBinding;
import app.crypto.XorDecoder;

import io.fusiond.R;
import io.belnetia.common.ui.FixBugLinearLayoutManager;
import io.belnetia.mvvm.view.base.BaseView;
import io.belnetia.mvvm.viewmodel.SponsoredModel;
import io.belnetia.pojo.CardInfo;
import io.belnetia.pojo.PageStack;

@FragmentId(parent=R.id.easyfragment_layout_content_container, value=R.layout.layout_recycler_view)
public class SponsoredView extends BaseView<SponsoredModel> {

    @ViewId(value=R.id.rv_list)
    private RecyclerView itemList;

    @Override
    public void onViewCreated() {
        super.onViewCreated();
        setTitle(XorDecoder.decode(new byte[]{}, ""));

        setToolbarNavigation(R.drawable.fm_ic_back, v -> finish(false));

        RecyclerViewBinding.Builder builder = new RecyclerViewBinding.Builder();
        builder.setRecyclerView(itemList);
        builder.setLayoutManager(new FixBugLinearLayoutManager(getContext()));
        // The click listener is set once per row view and reads the tag at click time, so a
        // recycled row opens the card currently bound to it.
        builder.addItemType(R.layout.layout_sponsored_item, (view,holder)->{
            View btnInstall = holder.findView(R.id.btn_install);
            btnInstall.setOnClickListener(v->{
                CardInfo info = (CardInfo) holder.getItemView().getTag();
                PageStack.getInstance().openPage(getActivity(), info.jumpUrl);
                finish(false);
            });
        },(RecyclerView recyclerView, RecyclerViewBinding.ItemDataHolder itemDataHolder, CardInfo cardInfo, int i) -> {
            itemDataHolder.setViewData(R.id.iv_icon, cardInfo.iconUrl);
            itemDataHolder.setViewData(R.id.tv_title, cardInfo.title);
            itemDataHolder.setViewData(R.id.tv_desc, cardInfo.description);
            // This tag is what the install button's listener casts back to CardInfo.
            itemDataHolder.getItemView().setTag(cardInfo);
        });
        RecyclerViewBinding binding = builder.build();
        // Registers the list binding under this key, so the view model's data for it fills the
        // adapter.
        bindValue(XorDecoder.decode(new byte[]{}, ""), binding);

        bindLiveValue(XorDecoder.decode(new byte[]{}, ""), (Boolean loadSuccess) -> {
            if(loadSuccess) {
                // true shows the list; false shows an error message instead.
                showContentSafe();
            }
            else {
                showErrorMessage(XorDecoder.decode(new byte[]{}, ""));
            }
        });

        // Loading is shown last here; the data request itself is made in onLoadData.
        showLoading();
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        // The result comes back through the Boolean live value bound in onViewCreated.
        getViewModel().loadSponsored();
    }
}
