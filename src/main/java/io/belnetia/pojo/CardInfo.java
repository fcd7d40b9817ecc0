/*
 * Plain data holder for a card: title, description, icon link and jump link, each read by Gson
 * from the JSON key of the same name.
 */
package io.belnetia.pojo;

import com.google.gson.annotations.SerializedName;

public class CardInfo {
	@SerializedName("title")
	public String title;
	@SerializedName("description")
	public String description;
	@SerializedName("iconUrl")
	public String iconUrl;
	@SerializedName("jumpUrl")
	public String jumpUrl;
}
