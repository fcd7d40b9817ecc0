/*
 * Pairs a title, returned as the NamedItem name, with an int image id that this code only stores
 * and returns.
 */
package io.belnetia.pojo.item;

import com.google.gson.annotations.SerializedName;

public class ImageTitleItem implements NamedItem {
	@SerializedName("title")
	private String title;
	@SerializedName("imageId")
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
