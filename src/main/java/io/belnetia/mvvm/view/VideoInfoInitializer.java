package io.belnetia.mvvm.view;

import c.c.d.g_2;

import com.fensadex.VideoInfo;

public final class VideoInfoInitializer implements g_2 {

    public static final VideoInfoInitializer INSTANCE = new VideoInfoInitializer();

    private VideoInfoInitializer() {
    }

    @Override
    public final Object apply(Object t) {
        VideoInfo it = (VideoInfo) t;
        VideoInfoListView.initVideoInfo(it);
        return it;
    }
}
