/*
 * Named link holding a url, an icon id and a type number, built directly or by Gson. The
 * constructor takes url before iconId and type, which differs from the field order.
 */
package io.belnetia.pojo.item;

import com.google.gson.annotations.SerializedName;

public class LinkItem implements NamedItem {
	@SerializedName("name")
	private String name;
	@SerializedName("iconId")
	private int iconId;
	@SerializedName("type")
	private int type;
	@SerializedName("url")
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
