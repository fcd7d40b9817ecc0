package io.belnetia.mvvm.view;

import c.c.d.g_2;

import com.fensadex.VideoFormat;

public final class VideoInfoMapper implements g_2 {
	public static final VideoInfoMapper INSTANCE = new VideoInfoMapper();

	private VideoInfoMapper() {
	}

	@Override
	public final Object apply(Object o) {
		VideoFormat videoFormat = (VideoFormat) o;
		VideoInfoView.access$1300(videoFormat);
		return videoFormat;
	}
}
