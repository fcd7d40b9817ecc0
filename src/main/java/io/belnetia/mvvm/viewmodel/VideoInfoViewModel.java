/*
 * Publishes one VideoInfo's episode list, cover URL, title and duration under four keys, and
 * starts a download for a chosen episode. setVideoInfo must precede publishVideoInfo, which throws
 * IllegalStateException when no info is set. selectEpisode republishes one episode as a DataUpdate
 * with code 4 on the episodes key.
 */
package io.belnetia.mvvm.viewmodel;

import app.crypto.XorDecoder;
import android.app.Application;
import android.support.annotation.NonNull;

import cn.uc.android.lib.valuebinding.core.DataUpdate;
import cn.uc.android.lib.valuebinding.mvvm.BaseAndroidViewModel;

import com.fensadex.VideoFormat;
import com.fensadex.VideoInfo;

import io.belnetia.analytics.DownloadManager;
import io.belnetia.analytics.TaskParams;

public class VideoInfoViewModel extends BaseAndroidViewModel {

    public static final String VIDEO_COVER_KEY = XorDecoder.decode(new byte[]{}, "");

    public static final String VIDEO_TITLE_KEY = XorDecoder.decode(new byte[]{},
            "");

    public static final String VIDEO_DURATION_KEY = XorDecoder.decode(new byte[]{}, "");

    public static final String VIDEO_EPISODES_KEY = XorDecoder.decode(new byte[]{},
            "");

    private VideoInfo videoInfo;

    public VideoInfoViewModel(@NonNull Application application) {
        super(application);
    }

    public void selectEpisode(VideoFormat episode) {
        setValue(VIDEO_EPISODES_KEY, DataUpdate.of(4, episode));
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void publishVideoInfo() {
        if (videoInfo == null) throw new IllegalStateException(XorDecoder.decode(new byte[]{}, ""));

        setValue(VIDEO_EPISODES_KEY, videoInfo.detailList);
        setValue(VIDEO_COVER_KEY, videoInfo.thumbnailUrl);
        setValue(VIDEO_TITLE_KEY, videoInfo.title);
        setValue(VIDEO_DURATION_KEY, videoInfo.duration);
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public void playEpisode(VideoFormat videoFormat, boolean isVideo) {
        // A missing info or format makes this a silent no-op.
        if (videoInfo == null || videoFormat == null) return;

        // The episode is found by reference identity, not equals, so only a VideoFormat object
        // taken from this info's detailList matches; an equal copy leaves index at -1 and no
        // download starts.
        int index = -1;
        for (int i = 0; i < videoInfo.detailList.size(); i++) {
            if (videoFormat == videoInfo.detailList.get(i)) {
                index = i;
                break;
            }
        }
        if (index == -1) return;

        // The position found selects the episode; e.g. the third entry of detailList is downloaded
        // with index 2.
        if (isVideo) {
            DownloadManager.getInstance().downloadWithParams(videoInfo, index,
                    new TaskParams(true));
        } else {
            DownloadManager.getInstance().download(videoInfo, index);
        }
    }
}
