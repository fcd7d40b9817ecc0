/*
 * Shows a paged, pull-to-refresh list of videos in a fragment with its toolbar hidden. initViews
 * builds a RecyclerViewBinding with a progress footer and dividers, binds each VideoItem into a
 * row and asks the view model for the first page. Load-more, pull-to-refresh and retry all go back
 * through the view model. Four observe registrations change the list's enabled state, show the
 * error view, or end refreshing and reveal the content. Avatar taps open the item's channel
 * address and row taps its play address, both through PageStack.
 */
package io.belnetia.mvvm.view;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import app.crypto.XorDecoder;

import cn.uc.android.lib.easyfragment.annotation.FragmentId;
import cn.uc.android.lib.easyfragment.annotation.ViewId;
import cn.uc.android.lib.valuebinding.core.RecyclerViewBinding;

import com.fensadex.video.VideoItem;

import io.fusiond.R;
import io.belnetia.analytics.AnalyticsTracker;
import io.belnetia.common.ui.DividerDrawable;
import io.belnetia.common.ui.FixBugLinearLayoutManager;
import io.belnetia.mvvm.view.base.BaseView;
import io.belnetia.mvvm.viewmodel.VideoListViewModel;
import io.belnetia.pojo.PageStack;
import io.belnetia.util.TimeFormatter;

@FragmentId(parent = R.id.easyfragment_layout_content_container, value = R.layout.fragment_home_layout)
public class VideoListView extends BaseView<VideoListViewModel> {

    /**
     * Kept as a field because the load-more and observer lambdas use it after initViews returns.
     */
    private RecyclerViewBinding listBinding;

    @ViewId(R.id.refresh_view)
    private SwipeRefreshLayout refreshLayout;
    @ViewId(R.id.rv_home_list)
    private RecyclerView recyclerView;


    @Override
    public void initViews() {
        super.initViews();

        getToolbar().setVisibility(View.GONE);

        // The footer is this progress bar, sized to fill the row's width.
        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(new DividerDrawable(getContext()));

        RecyclerViewBinding.Builder builder = new RecyclerViewBinding.Builder();
        builder.setRecyclerView(recyclerView);
        builder.setFooterView(progressBar, true);
        builder.setItemDecoration(dividerItemDecoration);

        builder.setLayoutManager(new FixBugLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));


        // The avatar handler reads the VideoItem from the row's tag, which the bind step sets, so
        // it depends on the row having been bound.
        builder.addItemType(R.layout.layout_rcm_video_item, (view, vh) -> vh.findView(R.id.iv_avatar).setOnClickListener(view1 -> {
            VideoItem channelItem = (VideoItem) vh.getItemView().getTag();
            PageStack.getInstance().openPage(getActivity(), channelItem.getChannelAddress());
        }), (RecyclerView view, RecyclerViewBinding.ItemDataHolder vh, VideoItem item, int pos) -> {
            vh.setViewData(R.id.tv_title, item.getTitle());
            vh.setViewData(R.id.iv_thumb, item.getThumbnails());
            vh.setViewData(R.id.tv_duration, item.getDuration());
            vh.setViewData(R.id.iv_avatar, item.getChannelThumbnails());
            vh.setViewData(R.id.tv_info, buildSubtitle(item));
            // Read back by the avatar click handler.
            vh.getItemView().setTag(item);
        });


        // pages are requested one past the index reported by the list
        builder.setOnLoadMoreListener(page -> {
            listBinding.setEnabled(true);
            VideoListViewModel lb = getViewModel();
            // For example, a reported page of 1 requests page 2.
            lb.loadPage(getContext(), page + 1);
        });


        builder.setOnItemClickListener((View view, VideoItem videoItem, int position) -> {
            // Logs the tapped position as a string, then opens the video's play address.
            AnalyticsTracker.onEvent(
                    XorDecoder.decode(new byte[]{}, ""),
                    XorDecoder.decode(new byte[]{}, ""), String.valueOf(position));
            PageStack.getInstance().openPage(getActivity(), videoItem.getPlayAddress());
        });

        listBinding = builder.build();
        bindList(XorDecoder.decode(new byte[]{}, ""), listBinding);

        VideoListViewModel viewModel = getViewModel();
        viewModel.loadFirstPage(getContext());
        // The loading view stays until the observer that calls showContentSafe fires.
        showLoading();

        observe(XorDecoder.decode(new byte[]{}, ""), aBoolean -> listBinding.setEnabled(false, true));
        // Shows the error view with the retry string and no other text.
        observe(XorDecoder.decode(new byte[]{}, ""), aBoolean -> showError(null, null, true, getString(R.string.retry)));
        observe(XorDecoder.decode(new byte[]{}, ""), aBoolean -> listBinding.setEnabled(false, true));
        observe(XorDecoder.decode(new byte[]{}, ""), aBoolean -> {
            // Stops the pull-to-refresh spinner and swaps the loading view for the list.
            refreshLayout.setRefreshing(false);
            showContentSafe();
        });

        refreshLayout.setOnRefreshListener(() -> {
            VideoListViewModel lb = getViewModel();
            lb.loadFirstPage(getContext());
        });
    }

    @Override
    public boolean onBackPressed() {
        // Returns false, so back presses are not consumed here.
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs getPageName() each time the fragment becomes visible to the user.
        if (isVisibleToUser) {
            AnalyticsTracker.onEvent(
                    XorDecoder.decode(new byte[]{}, ""),
                    XorDecoder.decode(new byte[]{}, ""), getPageName());
        }
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        VideoListViewModel viewModel = getViewModel();
        // Repeats the initial load: first page, then the loading view.
        viewModel.loadFirstPage(getContext());
        showLoading();
    }

    protected String getPageName() {
        return XorDecoder.decode(new byte[]{}, "");
    }

    /**
     * Joins the channel title, the dot separator and the abbreviated view count. A separator and
     * the relative publish time are added only when getPublishedAt is non-empty; otherwise the
     * text ends at the view count.
     */
    private String buildSubtitle(VideoItem item) {
        StringBuilder builder = new StringBuilder();
        builder.append(item.getChannelTitle()).append(getString(R.string.dot));
        builder.append(TimeFormatter.abbreviateWithSuffix(item.getViewCount()));
        if (!TextUtils.isEmpty(item.getPublishedAt())) {
            builder.append(getString(R.string.dot));
            builder.append(TimeFormatter.timeAgoFromText(item.getPublishedAt()));
        }
        return builder.toString();
    }

}
