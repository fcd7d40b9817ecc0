/*
 * Shows the browser's open tabs as a dialog-style list bound to TabsDialogViewModel, with a button
 * that opens a new tab. onInitView wires that button and builds a RecyclerViewBinding. Each row
 * renders one BrowserPage, can delete its tab, and makes its tab current when tapped. The view
 * then asks the view model to refresh the tabs. Between onCreate and onDestroy the view is
 * registered on the default EventBus and re-reads the current tab on each UpdateListEvent. Enter
 * and exit animations are driven here rather than by the base class's own animation.
 */
package io.belnetia.mvvm.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import app.crypto.XorDecoder;
import cn.uc.android.lib.easyfragment.annotation.LayoutId;
import cn.uc.android.lib.easyfragment.annotation.ViewId;
import cn.uc.android.lib.valuebinding.core.RecyclerViewBinding;

import io.fusiond.R;
import io.belnetia.analytics.AnalyticsTracker;
import io.belnetia.common.ui.DividerDrawable;
import io.belnetia.common.ui.FixBugLinearLayoutManager;
import io.belnetia.mvvm.view.base.SimpleBaseView;
import io.belnetia.mvvm.viewmodel.TabsDialogViewModel;
import io.belnetia.pojo.BrowserPage;
import io.belnetia.support.UpdateListEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Tabs dialog
 */
@LayoutId(R.layout.layout_dialog_tabs)
public class TabsDialogView extends SimpleBaseView<TabsDialogViewModel> {

    @ViewId(R.id.rv_tab_list)
    private RecyclerView tabList;
    @ViewId(R.id.iv_new_tab)
    private View newTabButton;

    @Override
    public void onInitView() {
        super.onInitView();
        // Logs an analytics event, opens a new tab through the view model with the hosting
        // activity, then dismisses with animation.
        newTabButton.setOnClickListener(v -> {
            AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""));
            obtainViewModel().openNewTab(getActivity());
            dismiss(true);
        });
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(new DividerDrawable(getContext()));
        RecyclerViewBinding.Builder tabListBuilder = new RecyclerViewBinding.Builder();
        tabListBuilder.setRecyclerView(tabList);
        tabListBuilder.setItemDecoration(dividerItemDecoration);
        tabListBuilder.setLayoutManager(new FixBugLinearLayoutManager(getContext()));
        // Rows are identified by BrowserPage.getUniqueId rather than by their position in the
        // list.
        tabListBuilder.setKeyProvider((RecyclerViewBinding.KeyProvider<BrowserPage>) BrowserPage::getUniqueId);
        tabListBuilder.addItemType(R.layout.tab_list_item, (v, holder) -> {
            // This listener is attached once, when the holder is created. It reads the BrowserPage
            // from the button's tag, which the bind callback below rewrites on every bind, so a
            // recycled row removes the tab it currently shows.
            holder.getItemView().findViewById(R.id.deleteAction).setOnClickListener((v2) -> {
                Object data = v2.getTag();
                obtainViewModel().removeTab((BrowserPage) data);
            });
        }, (RecyclerView rv, RecyclerViewBinding.ItemDataHolder holder, BrowserPage data, int itemTypePosition) -> {
            holder.setViewData(R.id.textTab, data.getTitle());
            holder.setViewData(R.id.faviconTab, data.getFavicon());

            holder.findView(R.id.deleteAction).setTag(data);
            // Reference comparison: a row is marked selected only when it holds the very
            // BrowserPage instance the view model reports as current.
            boolean isActive = obtainViewModel().getCurrentTab() == data;
            holder.getItemView().setSelected(isActive);
        });
        // Tapping a row makes its tab current and closes the dialog with animation.
        tabListBuilder.setItemClickListener((View v, BrowserPage data, int adapterPosition) -> {
            obtainViewModel().setCurrentTab(data);
            dismiss(true);
        });
        RecyclerViewBinding binder = tabListBuilder.build();
        bindValue(XorDecoder.decode(new byte[]{}, ""), binder);
        // Called last, after bindValue has registered the binder under its decoded key.
        obtainViewModel().refreshTabs();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; without that call the default bus would keep a
        // reference to this view after it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN delivers the event on the UI thread whatever thread posted it, so updateCurrentTab runs
     * where view state may be touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateList(UpdateListEvent event){
        obtainViewModel().updateCurrentTab();
    }

    @Override
    public boolean onExitAnimation(View rootView, View contentContainer, Animation.AnimationListener animationListener) {
        final View dialogView = getView();
        View contentView = rootView.findViewById(R.id.layout_content_container);

        // Animates a decoded property of the content container from 0 to its current height over
        // 300 ms, decelerating. The adapter from createAnimatorListener connects this animator to
        // the listener the base class passed in.
        ObjectAnimator animator = ObjectAnimator.ofFloat(contentView,
                XorDecoder.decode(new byte[]{}, ""),
                0, contentView.getHeight());
        animator.setDuration(300);
        animator.addListener(createAnimatorListener(animationListener));
        animator.setInterpolator(new DecelerateInterpolator());
        // fade the dimmed background out while the content slides down
        animator.addUpdateListener(valueAnimator -> dialogView.setBackgroundColor(
                (int) ((1f - valueAnimator.getAnimatedFraction()) * 153f) << 24));
        // Backdrop alpha falls from 153 (0x99) at fraction 0 to 0 at fraction 1. At fraction 0.5
        // it is (int) 76.5 = 76, so the colour is 76 << 24: black at about 30% opacity.
        animator.start();
        return true;
    }

    @Override
    public boolean onEnterAnimation(View rootView, View contentContainer, Animation.AnimationListener animationListener) {
        View contentView = rootView.findViewById(R.id.layout_content_container);
        View dialogView = (View) contentView.getParent();
        // The content's parent acts as the dimmed backdrop, and a tap on it dismisses the dialog.
        dialogView.setOnClickListener((view) -> {
            dismiss(true);
        });
        // Returning true consumes every touch on the content, so taps inside it never reach the
        // parent's dismiss listener.
        contentView.setOnTouchListener((view, motionEvent) -> true);

        // The listener receives this view, the content and the base animation listener, and runs
        // on the global layouts of the content's view tree.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new TabsDialogLayoutListener(this, contentView, animationListener));

        return true;
    }

    /**
     * Wraps the base class's Animation.AnimationListener in a TabsDialogAnimatorListener so it can
     * be attached to an Animator, as onExitAnimation does.
     */
    @NonNull
    Animator.AnimatorListener createAnimatorListener(Animation.AnimationListener animationListener) {
        return new TabsDialogAnimatorListener(this, animationListener);
    }

    @Override
    public boolean usesAnimation() {
        return false;
    }
}
