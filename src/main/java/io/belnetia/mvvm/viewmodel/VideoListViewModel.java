/*
 * Loads pages of videos from a ChannelFetcher and publishes the outcome through paired keys. Page
 * 1 replaces the list and signals LOAD_SUCCESS_KEY or LOAD_FAILED_KEY. Higher pages append through
 * a DataUpdate with code 3 and signal the LOAD_MORE variants. Each signal key carries the loader
 * object itself as its value.
 */
package io.belnetia.mvvm.viewmodel;

import app.crypto.XorDecoder;
import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import cn.uc.android.lib.valuebinding.core.DataUpdate;
import cn.uc.android.lib.valuebinding.mvvm.BaseViewModel;

import com.fensadex.video.ItemLoader;

import io.belnetia.util.ChannelFetcher;

public class VideoListViewModel extends BaseViewModel {

    public static final String LOAD_FAILED_KEY = XorDecoder.decode(new byte[]{}, "");

    public static final String LOAD_MORE_FAILED_KEY = XorDecoder.decode(new byte[]{}, "");

    public static final String LOAD_SUCCESS_KEY = XorDecoder.decode(new byte[]{}, "");

    public static final String LOAD_MORE_SUCCESS_KEY = XorDecoder.decode(new byte[]{}, "");

    public static final String VIDEO_LIST_RESULT_KEY = XorDecoder.decode(new byte[]{}, "");

    private ItemLoader videoSource = new ChannelFetcher();

    /**
     * Returns the subscription so the caller can dispose it; loadFirstPage and loadPage discard
     * it.
     */
    public Disposable fetchVideos(Context context, int page) {
        return Observable.just(videoSource)
                .subscribeOn(Schedulers.io())
                .map(videoLoader -> videoLoader.loadItems(context, page))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(videos -> {
                    // An empty page publishes nothing and signals neither success nor failure.
                    if (videos.isEmpty()) return;

                    // load more videos
                    if (page > 1) {
                        setValue(VIDEO_LIST_RESULT_KEY, DataUpdate.of(3, videos));
                        assignValue(LOAD_MORE_SUCCESS_KEY, videoSource);
                    } else {
                        setValue(VIDEO_LIST_RESULT_KEY, videos);
                        assignValue(LOAD_SUCCESS_KEY, videoSource);
                    }
                }, throwable -> {
                    if (page > 1) {
                        assignValue(LOAD_MORE_FAILED_KEY, videoSource);
                    } else {
                        assignValue(LOAD_FAILED_KEY, videoSource);
                    }
                });
    }

    public void loadFirstPage(Context context) {
        fetchVideos(context, 1);
    }

    public void loadPage(Context context, int page) {
        fetchVideos(context, page);
    }
}
