package io.belnetia.pojo.item;

import b.c.b.a.c_2;

import java.util.Arrays;

public class ColorItem implements NamedItem {
	@c_2("name")
	private String name;
	@c_2("url")
	private String url;
	@c_2("color")
	private int color;
	@c_2("isEdit")
	private boolean isEdit;
	@c_2("isAdded")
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
		return a == b || a != null && a.equals(b);
	}

	static int hashAll(Object... values) {
		return Arrays.hashCode(values);
	}
}
