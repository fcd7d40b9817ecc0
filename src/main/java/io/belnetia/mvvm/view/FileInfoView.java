/*
 * Shows one file's details in an overlay and lets the user download it or cancel. onViewCreated
 * reads a FileInfo from the extras, hands it to the view model, fills in the name, size and
 * location, and wires both buttons. A bound live value shows a confirmation dialog whose positive
 * button calls startDownload(true). The enter transition hands the slide-in to
 * FileInfoLayoutListener, which runs after a layout pass. The exit transition slides the info
 * container down while fading the dimmed backdrop, and reports to the framework's listener when
 * the slide ends.
 */
package io.belnetia.mvvm.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import cn.uc.android.lib.easyfragment.annotation.FragmentId;
import cn.uc.android.lib.easyfragment.annotation.ViewId;
import cn.uc.library.easydownload.speed.FileUtils;
import app.crypto.XorDecoder;

import io.fusiond.R;
import io.belnetia.mvvm.view.base.BaseView;
import io.belnetia.mvvm.viewmodel.FileInfoViewModel;
import io.belnetia.pojo.FileInfo;

@FragmentId(parent=R.id.easyfragment_layout_content_container, value=R.layout.fragment_file_info)
public class FileInfoView extends BaseView<FileInfoViewModel> {

    @ViewId(value=R.id.tv_file_name)
    private TextView fileNameView;
    @ViewId(value=R.id.tv_file_size)
    private TextView fileSizeView;

    @ViewId(value=R.id.tv_location)
    private TextView locationView;

    public static final String KEY_FILE_INFO = XorDecoder.decode(new byte[]{}, "");

    @Override
    public void onViewCreated() {
        super.onViewCreated();

        getView().setBackgroundColor(Color.TRANSPARENT);
        // The view is hidden at creation, and nothing in this method makes it visible again.
        getView().setVisibility(View.INVISIBLE);
        // info is used below without a null check, so the extras must hold a FileInfo under
        // KEY_FILE_INFO or a NullPointerException follows.
        FileInfo info = (FileInfo) getExtra().getSerializable(KEY_FILE_INFO);
        getViewModel().setFileInfo(info);

        fileNameView.setText(info.fileName);
        // A size of zero or less shows a fixed string from XorDecoder instead of a formatted size;
        // for example, size 0 never reaches formatSize.
        fileSizeView.setText(info.size <= 0 ? XorDecoder.decode(new byte[]{}, "") : FileUtils.formatSize(info.size));

        // This runs after setFileInfo, so the view model already holds this FileInfo when getFile
        // is asked for the path.
        locationView.setText(getViewModel().getFile().getAbsolutePath());

        // Download starts with the flag false and then closes the page with the animated finish.
        setViewClickListener(R.id.btn_download,v->{
            getViewModel().startDownload(false);
            finish(true);
        });
        setViewClickListener(R.id.btn_cancel,v->{
            finish(true);
        });

        // Every message emitted under this key builds and shows a new dialog. Confirming calls
        // startDownload with true, the same entry point the download button uses with false.
        bindLiveValue(XorDecoder.decode(new byte[]{}, ""), (String message) -> new AlertDialog.Builder(getActivity())
                .setTitle(XorDecoder.decode(new byte[]{}, ""))
                .setMessage(message)
                .setPositiveButton(XorDecoder.decode(new byte[]{}, ""), (dialog, which) -> {
                    getViewModel().startDownload(true);
                    dialog.dismiss();
                })
                .setNegativeButton(XorDecoder.decode(new byte[]{}, ""), (dialog, which) -> dialog.dismiss())
                .create().show());
    }

    @Override
    public boolean onExitTransition(View container, View contentView, Animation.AnimationListener listener) {

        // The container must contain layout_video_info_container. Its parent is the dimmed
        // backdrop, and that parent's height is the slide distance.
        View visibleView = container.findViewById(R.id.layout_video_info_container);

        View contentParentView = (View) visibleView.getParent();

        // Translating by the parent's full height moves the box entirely below it; for example, a
        // 1920 px parent gives translationY 1920.
        visibleView.animate().translationY(contentParentView.getHeight())
                .setInterpolator(new AccelerateInterpolator())
                .setListener(createExitListener(listener))
                .setDuration(300)
                .start();

        // fade the dimmed background out
        ValueAnimator alphaAnim = ValueAnimator.ofInt(0x99,0);
        alphaAnim.setDuration(300);
        alphaAnim.addUpdateListener(animation -> {
            int alpha = (int) animation.getAnimatedValue();
            // Shifting by 24 puts the value in the alpha byte of a black ARGB colour. The start
            // value 0x99 gives 0x99000000, black at about 60% opacity, and the end value 0 is
            // fully transparent.
            contentParentView.setBackgroundColor(alpha << 24);
        });
        alphaAnim.start();

        // The framework's listener is completed through createExitListener when the slide ends,
        // not at this return.
        return true;
    }

    @Override
    public boolean onEnterTransition(View container, View nextContentView, Animation.AnimationListener listener) {

        View visibleView = container.findViewById(R.id.layout_video_info_container);

        View contentParentView = (View) visibleView.getParent();

        ((View)visibleView.getParent()).setOnClickListener(v1 -> {
            // A tap on the backdrop outside the info box closes the page.
            finish(true);
        });
        // Consuming every touch on the box stops taps inside it from reaching the backdrop's click
        // listener, so only outside taps close the page.
        visibleView.setOnTouchListener((v, event) -> true);

        ViewTreeObserver observer = visibleView.getViewTreeObserver();
        // The listener gets this view, both views and the framework listener, so the enter
        // animation can run once layout has measured the box. requestLayout forces the pass that
        // fires it.
        observer.addOnGlobalLayoutListener(new FileInfoLayoutListener(this, visibleView, contentParentView, listener));
        visibleView.requestLayout();

        return true;
    }

    @NonNull
    Animator.AnimatorListener createExitListener(Animation.AnimationListener listener) {
        return new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd(null);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        };
    }

    @Override
    public boolean isSwipeBackEnabled() {
        // Swipe-back stays off so the overlay closes only through its buttons, a backdrop tap or
        // back.
        return false;
    }
}
