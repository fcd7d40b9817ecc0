/*
 * A stateless RxJava mapping function shared through INSTANCE. It casts each item to VideoInfo,
 * runs VideoInfoListView.initVideoInfo on it and passes the same object on; any other item type
 * throws ClassCastException.
 */
package io.belnetia.mvvm.view;

import io.reactivex.functions.Function;

import com.fensadex.VideoInfo;

public final class VideoInfoInitializer implements Function {

    public static final VideoInfoInitializer INSTANCE = new VideoInfoInitializer();

    private VideoInfoInitializer() {
    }

    @Override
    public final Object apply(Object t) throws Exception {
        VideoInfo it = (VideoInfo) t;
        VideoInfoListView.initVideoInfo(it);
        return it;
    }
}
