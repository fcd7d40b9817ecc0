package io.belnetia.pojo.item;

import b.c.b.a.c_2;

public class LinkItem implements NamedItem {
	@c_2("name")
	private String name;
	@c_2("iconId")
	private int iconId;
	@c_2("type")
	private int type;
	@c_2("url")
	private String url;

	public LinkItem(String name, String url, int iconId, int type) {
		this.name = name;
		this.iconId = iconId;
		this.type = type;
		this.url = url;
	}

	public int getIconId() {
		return iconId;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String getName() {
		return name;
	}
}
