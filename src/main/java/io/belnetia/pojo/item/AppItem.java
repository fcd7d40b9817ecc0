/*
 * Gson-filled app entry exposed by name through NamedItem. Each field comes from the JSON key in
 * its SerializedName, and the key package maps to packageName because package is a Java keyword.
 * style is an int whose values are not interpreted here.
 */
package io.belnetia.pojo.item;

import com.google.gson.annotations.SerializedName;

public class AppItem implements NamedItem {
	@SerializedName("name")
	private String name;
	@SerializedName("iconUrl")
	private String iconUrl;
	@SerializedName("description")
	private String description;
	@SerializedName("jumpUrl")
	private String jumpUrl;
	@SerializedName("style")
	private int style;
	@SerializedName("package")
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
