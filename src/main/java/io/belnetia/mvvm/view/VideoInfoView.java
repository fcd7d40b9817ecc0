/*
 * Shows a dialog for one VideoInfo passed in the fragment arguments, listing each of its
 * VideoFormats as a row, backed by VideoInfoViewModel. onInitView hands the video to the view
 * model, binds thumbnail, title and duration, and builds a RecyclerViewBinding whose rows show a
 * quality label and size. It then publishes the video info and hides the view. A row's position
 * doubles as the index into the video's detailList, for both the download check and playback. A
 * missing size is fetched on an io thread and passed to selectEpisode on the main thread. Enter
 * and exit animations slide the content and fade the dimmed backdrop.
 */
package io.belnetia.mvvm.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;

import app.crypto.XorDecoder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import cn.uc.android.lib.easyfragment.annotation.FragmentId;
import cn.uc.android.lib.valuebinding.core.RecyclerViewBinding;

import com.fensadex.VideoFormat;
import com.fensadex.VideoInfo;
import com.fensadex.net.HttpUtils;

import io.fusiond.R;
import io.belnetia.analytics.DownloadManager;
import io.belnetia.common.ui.FixBugLinearLayoutManager;
import io.belnetia.mvvm.view.base.BaseView;
import io.belnetia.mvvm.viewmodel.VideoInfoViewModel;
import io.belnetia.util.AppUtils;
import io.belnetia.util.LinkOpener;

import java.io.IOException;

/**
 * VideoInfo View
 */
@FragmentId(parent = R.id.easyfragment_layout_content_container, value = R.layout.fragment_video_info)
public class VideoInfoView extends BaseView<VideoInfoViewModel> {

    /**
     * Argument key under which callers place the single VideoInfo that onInitView reads.
     */
    public static final String VIDEO_INFO_ARGS = XorDecoder.decode(new byte[]{}, "");

    /**
     * Computed once in onInitView before the list is built. It fixes the extra button's visibility
     * and the colour of the plain download icon.
     */
    private boolean showFireIcon;

    @Override
    public void onInitView() {
        super.onInitView();
        View rootView = getView();
        rootView.setBackgroundColor(Color.TRANSPARENT);
        VideoInfo videoInfo = (VideoInfo) getArgs()
                .getParcelable(VIDEO_INFO_ARGS);
        getViewModel().setVideoInfo(videoInfo);
        bindView(XorDecoder.decode(new byte[]{}, ""), R.id.iv_thumbnail);
        bindView(XorDecoder.decode(new byte[]{}, ""), R.id.tv_title);
        bindView(XorDecoder.decode(new byte[]{}, ""),
                R.id.tv_duration);

        // the extra download button is shown only when a package is configured remotely,
        // the required app is installed and the configured package is not
        final String remoteValue = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString(XorDecoder.decode(new byte[]{}, ""));
        final boolean isFireOSPhone = AppUtils.isPackageInstalled(getContext(),
                XorDecoder.decode(new byte[]{}, ""));
        // True only with a non-empty remote value, the first checked package installed, and the
        // package named by the remote value not installed.
        showFireIcon = !TextUtils.isEmpty(remoteValue) && isFireOSPhone && !AppUtils.isPackageInstalled(getContext(), remoteValue);

        RecyclerViewBinding.Builder listBinder = new RecyclerViewBinding.Builder();
        listBinder.setRecyclerView((RecyclerView) findView(R.id.rv_list));
        listBinder.setLayoutManager(new FixBugLinearLayoutManager(getContext()));
        listBinder.setItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        // Each format is keyed by its first URL, so every format needs at least one URL.
        listBinder.setKeyProvider((VideoFormat videoFormat) -> videoFormat.getUrls()[0]);
        listBinder.addItemType(R.layout.layout_video_info_item, (v, holder) -> {
            final View download =  holder.findView(R.id.iv_download_fire);
            if(!showFireIcon) {
                download.setVisibility(View.GONE);
            } else {
                download.setVisibility(View.VISIBLE);
                download.setOnClickListener((btn) -> {
                    LinkOpener.openLink(getContext(), remoteValue);
                });
            }
            holder.findView(R.id.iv_download).setOnClickListener(v2 -> {
                // The row tag holds the bind position, which is also the format's index in
                // detailList. If a task already exists for that index, the download manager opens.
                // Otherwise that format plays and the icon turns into the eye without a rebind.
                int position = (int) holder.getItemView().getTag();
                if (DownloadManager.getInstance().isTaskAdded(getViewModel()
                        .getVideoInfo(), position)) {
                    new DownloadManagerView().show(getParentContainer(), true);
                } else {
                    getViewModel().playEpisode(getViewModel()
                            .getVideoInfo().detailList.get(position), false);
                    updateDownloadIcon((ImageView) v2, true);
                }
            });
        }, (RecyclerView rv, RecyclerViewBinding.ItemDataHolder holder, VideoFormat video, int position) -> {
            // The label is the quality, then a decoded separator and the resolution when present,
            // then another separator and the container when present, all upper-cased. For example,
            // quality "hd", resolution "720p" and container "mp4" give "HD", separator, "720P",
            // separator, "MP4". The first separator is skipped when quality is empty, and an empty
            // label falls back to a decoded default.
            String quality = video.getQuality();
            if (video.getResolution() != null) {
                if (!TextUtils.isEmpty(quality)) {
                    quality += XorDecoder.decode(new byte[]{}, "");
                }
                quality += video.getResolution();
            }
            if (video.getContainer() != null) {
                quality += XorDecoder.decode(new byte[]{}, "");
                quality += video.getContainer();
            }
            holder.setViewData(R.id.tv_video_title, (TextUtils.isEmpty(quality) ? XorDecoder.decode(new byte[]{}, "") : quality).toUpperCase());
            if (TextUtils.isEmpty(video.getSize())) {
                // addSubscription disposes the fetch with Disposable::dispose. Errors go to the
                // empty consumer, so a failed fetch never reaches selectEpisode and the row keeps
                // showing the loading text.
                holder.setViewData(R.id.tv_video_size, getString(R.string.loading));
                // fetch the size in the background, then hand the updated format to the view model
                addSubscription(10, Observable.just(video)
                        .map((VideoFormat format) -> (VideoFormat) VideoInfoMapper.INSTANCE.apply(format))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(episode -> {
                            getViewModel().selectEpisode(episode);
                        }, Functions.emptyConsumer()), Disposable::dispose);
            } else {
                holder.setViewData(R.id.tv_video_size, video.getSize());
            }
            // Written at the end of binding; only the download click handler reads it, so its
            // place within this callback does not matter.
            holder.getItemView().setTag(position);
            // The task is looked up by the whole video plus this row's format index, the same pair
            // the click handler checks.
            updateDownloadIcon((ImageView) holder.findView(R.id.iv_download),
                    DownloadManager.getInstance().isTaskAdded(getViewModel().getVideoInfo(), position));
        });

        RecyclerViewBinding binder = listBinder.build();
        bindValue(XorDecoder.decode(new byte[]{}, ""), binder);
        getViewModel().publishVideoInfo();
        getView().setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onExitAnimation(View rootView, View contentContainer, Animation.AnimationListener animationListener) {
        View contentView = rootView.findViewById(R.id.layout_video_info_container);
        View dialogView = (View) contentView.getParent();

        // Slides the content down by the dialog's height with accelerating motion over 300 ms.
        // Only this animator carries the adapted base listener.
        contentView.animate()
                .translationY(dialogView.getHeight())
                .setInterpolator(new AccelerateInterpolator())
                .setListener(createAnimatorListener(animationListener))
                .setDuration(300)
                .start();

        // Runs in parallel for the same 300 ms, and the alpha goes into the top byte of black. It
        // starts at 0x99000000, and at the midpoint (int) 76.5 = 76 gives 0x4C000000.
        ValueAnimator dialogAlphaAnimator = ValueAnimator.ofInt(0x99, 0x00);
        dialogAlphaAnimator.setDuration(300);
        dialogAlphaAnimator.addUpdateListener(animation -> dialogView.setBackgroundColor((Integer) animation.getAnimatedValue() << 24));
        dialogAlphaAnimator.start();

        return true;
    }

    /**
     * Shows the eye icon when viewable, meaning the format's task is already added or was just
     * started. Otherwise the download icon is gray when showFireIcon is set and red when it is
     * not.
     */
    private void updateDownloadIcon(ImageView iv_download, boolean viewable) {
        if(viewable) {
            iv_download.setImageResource(R.drawable.ic_eye_24dp);
        } else {
            if(showFireIcon) {
                iv_download.setImageResource(R.drawable.ic_file_download_gray_24dp);
            } else {
                iv_download.setImageResource(R.drawable.ic_file_download_red_24dp);
            }
        }
    }

    @Override
    public boolean onEnterAnimation(View rootView, View contentContainer, Animation.AnimationListener animationListener) {
        View contentView = rootView.findViewById(R.id.layout_video_info_container);
        // The content's parent is the dimmed backdrop, and the next statement makes a tap on it
        // dismiss the dialog.
        View dialogView = (View) contentView.getParent();
        ((View) contentView.getParent()).setOnClickListener((view) -> {
            dismiss(true);
        });
        // Returning true consumes every touch on the content, so taps inside it never reach the
        // backdrop's dismiss listener.
        contentView.setOnTouchListener((view, motionEvent) -> true);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
                new VideoInfoLayoutListener(this, contentView, dialogView, animationListener));
        // Forces a layout pass so the global layout listener registered just above is called even
        // if the content was already laid out.
        contentView.requestLayout();

        return true;
    }

    /**
     * Wraps the base class's Animation.AnimationListener in a VideoInfoAnimatorListener so the
     * Animator-based slide in onExitAnimation can carry it.
     */
    @NonNull
    Animator.AnimatorListener createAnimatorListener(Animation.AnimationListener animationListener) {
        return new VideoInfoAnimatorListener(this, animationListener);
    }

    @Override
    public boolean usesAnimation() {
        return false;
    }

    /**
     * Opens a connection to the format's first URL and reads its content length. The length is
     * formatted with HttpUtils.formatSize and stored as the size. It does network I/O and throws
     * IOException on failure, so it belongs on a background thread.
     */
    static void fetchSize(VideoFormat format) throws IOException {
        format.setSize(HttpUtils.formatSize(HttpUtils.getContentLength(
                HttpUtils.openConnection(format.getUrls()[0]))));
    }
}
