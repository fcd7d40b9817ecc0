package io.belnetia.pojo.item;

import b.c.b.a.c_2;

public class ImageTitleItem implements NamedItem {
	@c_2("title")
	private String title;
	@c_2("imageId")
	private int imageId;

	public ImageTitleItem(String title, int imageId) {
		this.title = title;
		this.imageId = imageId;
	}

	public int getImageId() {
		return imageId;
	}

	@Override
	public String getName() {
		return title;
	}
}
