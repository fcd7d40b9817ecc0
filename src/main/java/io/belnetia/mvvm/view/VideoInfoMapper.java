/*
 * A stateless RxJava Function used through its single INSTANCE. It casts each item to VideoFormat,
 * calls VideoInfoView.fetchSize on it, and passes the same object on. Any other type throws
 * ClassCastException.
 */
package io.belnetia.mvvm.view;

import io.reactivex.functions.Function;

import com.fensadex.VideoFormat;

public final class VideoInfoMapper implements Function {
	public static final VideoInfoMapper INSTANCE = new VideoInfoMapper();

	private VideoInfoMapper() {
	}

	@Override
	public final Object apply(Object o) throws Exception {
		VideoFormat videoFormat = (VideoFormat) o;
		VideoInfoView.fetchSize(videoFormat);
		return videoFormat;
	}
}
