/*
 * Plays a local video file whose path comes from the fragment arguments under ARG_FILE_PATH. The
 * player toolbar shows the file name and a back arrow; in fullscreen the arrow switches to
 * portrait, otherwise it closes the page.
 */
package io.belnetia.mvvm.view;

import android.content.pm.ActivityInfo;
import android.net.Uri;

import app.crypto.XorDecoder;

import cn.uc.android.lib.easyfragment.annotation.LayoutId;
import cn.uc.android.lib.easyfragment.annotation.ViewId;

import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.halilibo.bettervideoplayer.utility.Util;

import io.fusiond.R;
import io.belnetia.mvvm.view.base.SimpleBaseView;
import io.belnetia.mvvm.viewmodel.VideoViewModel;

import java.io.File;

@LayoutId(R.layout.fragment_video)
public class VideoView extends SimpleBaseView<VideoViewModel> {

    public static final String ARG_FILE_PATH = XorDecoder.decode(new byte[]{}, "");

    @ViewId(R.id.bvp_player)
    private BetterVideoPlayer videoPlayer;

    @Override
    public void initViews() {
        super.initViews();
        String filePath = getArgs().getString(ARG_FILE_PATH);
        // A missing argument leaves filePath null, and new File(null) throws NullPointerException.
        File file = new File(filePath);
        videoPlayer.showToolbar();
        videoPlayer.getToolbar().setNavigationIcon(R.drawable.fm_ic_back);
        videoPlayer.getToolbar().setNavigationOnClickListener(v -> {
            // leave fullscreen first, close the page otherwise
            if (videoPlayer.isFullScreen()) {
                // Switching to portrait is how fullscreen is left here, and the page stays open.
                Util.setOrientation(getActivity(), ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                close(false);
            }
        });

        videoPlayer.getToolbar().setTitle(file.getName());
        videoPlayer.enableSwipeGestures();
        videoPlayer.setActivity(getActivity());
        videoPlayer.setSource(Uri.fromFile(file));
        // The player is given the activity before the source is set and before window swipe
        // gestures are enabled.
        videoPlayer.enableSwipeGestures(getActivity().getWindow());

    }

    @Override
    public boolean onBackPressed() {
        // Returns false, leaving the back press unhandled by this view.
        return false;
    }
}
