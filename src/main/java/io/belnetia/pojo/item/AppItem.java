package io.belnetia.pojo.item;

import b.c.b.a.c_2;

public class AppItem implements NamedItem {
	@c_2("name")
	private String name;
	@c_2("iconUrl")
	private String iconUrl;
	@c_2("description")
	private String description;
	@c_2("jumpUrl")
	private String jumpUrl;
	@c_2("style")
	private int style;
	@c_2("package")
	private String packageName;

	public String getDescription() {
		return description;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getJumpUrl() {
		return jumpUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getStyle() {
		return style;
	}

	@Override
	public String getName() {
		return name;
	}
}
