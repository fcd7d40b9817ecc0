/*
 * Keeps a VideoInfo array supplied by the caller and publishes it under VIDEO_LOADING_KEY, or a
 * single selected entry wrapped in a DataUpdate with code 4. setVideoInfos must be called before
 * publishVideos, which throws IllegalStateException otherwise. Playback hands the chosen video to
 * the DownloadManager singleton at index 0.
 */
package io.belnetia.mvvm.viewmodel;

import app.crypto.XorDecoder;
import android.app.Application;
import android.support.annotation.NonNull;

import cn.uc.android.lib.valuebinding.core.DataUpdate;
import cn.uc.android.lib.valuebinding.mvvm.BaseAndroidViewModel;

import com.fensadex.VideoInfo;

import io.belnetia.analytics.DownloadManager;
import io.belnetia.analytics.TaskParams;

import java.util.Arrays;

public class VideoInfoListViewModel extends BaseAndroidViewModel {

    public static final String VIDEO_LIST_KEY = XorDecoder.decode(new byte[]{},
            "");

    public static final String VIDEO_LOADING_KEY = XorDecoder.decode(new byte[]{},
            "");

    private VideoInfo[] videoInfos;

    public VideoInfoListViewModel(@NonNull Application application) {
        super(application);
    }

    public void selectVideo(VideoInfo videoInfo) {
        setValue(VIDEO_LOADING_KEY, DataUpdate.of(4, videoInfo));
    }

    public void publishVideos() {
        if (videoInfos == null) throw new IllegalStateException(XorDecoder.decode(new byte[]{}, ""));

        setValue(VIDEO_LOADING_KEY, Arrays.asList(videoInfos));
    }

    public void setVideoInfos(VideoInfo[] videoInfos) {
        this.videoInfos = videoInfos;
    }

    public VideoInfo getVideoInfo(int position) {
        // Out-of-range positions, including negatives, return null; the array must already be set
        // or reading its length throws a NullPointerException.
        return position >= 0 && position < videoInfos.length ? videoInfos[position] : null;
    }

    public void playVideo(VideoInfo videoInfo, boolean isVideo) {
        // The isVideo path adds TaskParams(true); both paths use detail index 0.
        if (isVideo) {
            DownloadManager.getInstance().downloadWithParams(videoInfo, 0,
                    new TaskParams(true));
        } else {
            DownloadManager.getInstance().download(videoInfo, 0);
        }
    }
}
