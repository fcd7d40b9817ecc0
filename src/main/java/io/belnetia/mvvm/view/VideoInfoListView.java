/*
 * Shows a dialog listing the VideoInfo entries passed in the fragment arguments, one row per
 * video, backed by VideoInfoListViewModel. onInitView copies the arguments into the view model,
 * binds the title and builds a RecyclerViewBinding. Its rows show title and size, copy the first
 * URL on long press, and either open DownloadManagerView or start the video from the download
 * button. When a row has no size, it is fetched on an io thread and the result is handed to the
 * view model on the main thread. showFireIcon is computed once from remote config and installed
 * packages. It decides both whether the extra download button appears and which colour the plain
 * download icon takes. Enter and exit animations slide the content and fade the dimmed backdrop.
 */
package io.belnetia.mvvm.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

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
import io.belnetia.mvvm.viewmodel.VideoInfoListViewModel;
import io.belnetia.util.AppUtils;
import io.belnetia.util.LinkOpener;

import java.io.IOException;

/**
 * VideoInfo list View
 */
@FragmentId(parent = R.id.easyfragment_layout_content_container, value = R.layout.fragment_video_info_list)
public class VideoInfoListView extends BaseView<VideoInfoListViewModel> {

    /**
     * Argument key under which callers place the VideoInfo array that onInitView reads.
     */
    public static final String VIDEO_INFO_ARGS = XorDecoder.decode(new byte[]{}, "");

    /**
     * Set in onInitView before the list is built. Row creation and updateDownloadIcon read it
     * afterwards.
     */
    boolean showFireIcon;

    @Override
    public void onInitView() {
        super.onInitView();
        View rootView = getView();
        rootView.setBackgroundColor(Color.TRANSPARENT);

        // The arguments must hold this array; if the key is absent the result is null and the
        // length read below throws. Elements are cast one by one because the returned array's
        // runtime type need not be VideoInfo[].
        Parcelable[] parcelableArray = getArgs().getParcelableArray(VIDEO_INFO_ARGS);
        VideoInfo[] videoInfos = new VideoInfo[parcelableArray.length];
        for (int i = 0; i < parcelableArray.length; i++) {
            videoInfos[i] = (VideoInfo) parcelableArray[i];
        }
        getViewModel().setVideoInfos(videoInfos);
        bindView(XorDecoder.decode(new byte[]{}, ""), R.id.tv_title);

        // the extra download button is shown only when a package is configured remotely,
        // the required app is installed and the configured package is not
        final String remoteValue = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString(XorDecoder.decode(new byte[]{}, ""));
        final boolean isFireOSPhone = AppUtils.isPackageInstalled(getContext(), XorDecoder.decode(new byte[]{}, ""));
        // All three must hold: a non-empty remote value, the first checked package installed, and
        // the package named by the remote value not installed. With an empty remote value the
        // result is false whatever is installed.
        showFireIcon = !TextUtils.isEmpty(remoteValue) && isFireOSPhone && !AppUtils.isPackageInstalled(getContext(), remoteValue);

        RecyclerViewBinding.Builder listBinder = new RecyclerViewBinding.Builder();
        listBinder.setRecyclerView((RecyclerView) findView(R.id.rv_list));
        listBinder.setLayoutManager(new FixBugLinearLayoutManager(getContext()));
        listBinder.setItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        // Keyed by the first URL of the first format, so every VideoInfo needs at least one format
        // carrying at least one URL.
        listBinder.setKeyProvider((VideoInfo videoInfo) -> videoInfo.detailList.get(0).getUrls()[0]);

        // Copies that same first URL. Returning true consumes the long press, so no click follows
        // it.
        listBinder.setLongClickListener((View v, VideoInfo videoInfo, int position) -> {
            ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(XorDecoder.decode(new byte[]{}, ""));
            clipboardManager.setPrimaryClip(ClipData.newPlainText("", videoInfo.detailList.get(0).getUrls()[0]));
            Toast.makeText(getContext(), XorDecoder.decode(new byte[]{}, ""), Toast.LENGTH_SHORT).show();
            return true;
        });

        // Runs once per created holder, so the extra button's visibility and its click target are
        // fixed from showFireIcon at creation time.
        listBinder.addItemType(R.layout.layout_video_info_item, (rv, holder) -> {
            final View download =  holder.findView(R.id.iv_download_fire);
            if(!showFireIcon) {
                download.setVisibility(View.GONE);
            } else {
                download.setVisibility(View.VISIBLE);
                download.setOnClickListener((v) -> {
                    LinkOpener.openLink(getContext(), remoteValue);
                });
            }
            holder.findView(R.id.iv_download).setOnClickListener(v -> {
                // The position comes from the row tag written at the start of the bind step, so
                // the handler acts on the video the row shows now.
                int position = (int) holder.getItemView().getTag();
                // Only format index 0 is checked, matching the first format used elsewhere in the
                // row. If a task already exists, the download manager opens. Otherwise the video
                // starts and the icon switches to the eye at once, without waiting for a rebind.
                if (DownloadManager.getInstance().isTaskAdded(getViewModel()
                        .getVideoInfo(position), 0)) {
                    new DownloadManagerView().show(getParentContainer(), true);
                } else {
                    getViewModel().playVideo(getViewModel().getVideoInfo(position), false);
                    updateDownloadIcon((ImageView) v, true);
                }
            });
        }, (RecyclerView rv, RecyclerViewBinding.ItemDataHolder holder, VideoInfo video, int position) -> {
            holder.getItemView().setTag(position);
            holder.setViewData(R.id.tv_video_title, video.title);
            updateDownloadIcon((ImageView) holder.findView(R.id.iv_download),
                    DownloadManager.getInstance().isTaskAdded(video, 0));
            if (TextUtils.isEmpty(video.detailList.get(0).getSize())) {
                // Only the first format's size is shown or fetched. addSubscription disposes the
                // fetch with Disposable::dispose. Errors go to the empty consumer, so a failed
                // fetch never reaches selectVideo and the loading text stays.
                holder.setViewData(R.id.tv_video_size, getString(R.string.loading));
                // fetch the size in the background, then hand the updated item to the view model
                addSubscription(10, Observable.just(video)
                        .map((VideoInfo info) -> (VideoInfo) VideoInfoInitializer.INSTANCE.apply(info))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(videoInfo -> {
                            getViewModel().selectVideo(videoInfo);
                        }, Functions.emptyConsumer()), Disposable::dispose);
            } else {
                holder.setViewData(R.id.tv_video_size, video.detailList.get(0).getSize());
            }
        });

        RecyclerViewBinding binder = listBinder.build();
        bindValue(XorDecoder.decode(new byte[]{}, ""), binder);
        // Published only after bindValue has registered the binder; the view is then set
        // INVISIBLE.
        getViewModel().publishVideos();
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

        // Runs alongside the slide for the same 300 ms, and the int alpha is shifted into the top
        // byte of black. 0x99 gives 0x99000000, and at the midpoint the value is (int) 76.5 = 76
        // (0x4C), giving 0x4C000000.
        ValueAnimator dialogAlphaAnimator = ValueAnimator.ofInt(0x99, 0x00);
        dialogAlphaAnimator.setDuration(300);
        dialogAlphaAnimator.addUpdateListener(animation -> dialogView.setBackgroundColor((Integer) animation.getAnimatedValue() << 24));
        dialogAlphaAnimator.start();

        return true;
    }

    /**
     * Shows the eye icon when viewable, meaning the video's task is already added or was just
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
                new VideoInfoListLayoutListener(this, contentView, dialogView, animationListener));
        // Forces a layout pass so the global layout listener registered just above is called even
        // if the content was already laid out.
        contentView.requestLayout();

        return true;
    }

    /**
     * Wraps the base class's Animation.AnimationListener in a VideoInfoListAnimatorListener so the
     * Animator-based slide in onExitAnimation can carry it.
     */
    @NonNull
    Animator.AnimatorListener createAnimatorListener(Animation.AnimationListener animationListener) {
        return new VideoInfoListAnimatorListener(this, animationListener);
    }

    @Override
    public boolean usesAnimation() {
        return false;
    }

    /**
     * Opens a connection to the first format's first URL and reads its content length. The length
     * is formatted with HttpUtils.formatSize and stored as that format's size. It does network I/O
     * and throws IOException on failure, so it belongs on a background thread.
     */
    static void initVideoInfo(VideoInfo info) throws IOException {
        VideoFormat format = info.detailList.get(0);
        format.setSize(HttpUtils.formatSize(HttpUtils.getContentLength(
                HttpUtils.openConnection(format.getUrls()[0]))));
    }
}
