/*
 * Named color entry with a url. Two items are equal when name and url match; color and the edit
 * and added flags are ignored. hashCode hashes those same two fields, so it stays consistent with
 * equals in sets and maps.
 */
package io.belnetia.pojo.item;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

public class ColorItem implements NamedItem {
	@SerializedName("name")
	private String name;
	@SerializedName("url")
	private String url;
	@SerializedName("color")
	private int color;
	/**
	 * isEdit and isAdded can be changed through setters and are left out of equality, so toggling
	 * them does not move an item within a hash set.
	 */
	@SerializedName("isEdit")
	private boolean isEdit;
	@SerializedName("isAdded")
	private boolean isAdded;

	public ColorItem(String name, String url, int color) {
		this.name = name;
		this.url = url;
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setEdit(boolean edit) {
		isEdit = edit;
	}

	public boolean isAdded() {
		return isAdded;
	}

	public boolean isEdit() {
		return isEdit;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Exact class check, so a subclass instance never equals a ColorItem.
		if (o == null || ColorItem.class != o.getClass()) return false;
		ColorItem colorItem = (ColorItem) o;
		return equalsSafe(name, colorItem.name) &&
				equalsSafe(url, colorItem.url)
				;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		// Example: ("Red", u, 1) and ("Red", u, 2) give the same hash and are equal.
		return hashAll(name, url
		);
	}


	public void setAdded(boolean isAdded) {
		this.isAdded = isAdded;
	}

	public String getUrl() {
		return url;
	}

	static boolean equalsSafe(Object a, Object b) {
		// Handles nulls: two nulls are equal, while a null compared with a value is not.
		return a == b || a != null && a.equals(b);
	}

	static int hashAll(Object... values) {
		return Arrays.hashCode(values);
	}
}
