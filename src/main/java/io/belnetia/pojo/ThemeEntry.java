/*
 * Gson-filled theme entry with name, color and url read from the same-named JSON keys; color is
 * kept as a String here. The four string constants are computed through XorDecoder once, when the
 * class loads.
 */
package io.belnetia.pojo;

import com.google.gson.annotations.SerializedName;
import app.crypto.XorDecoder;

public class ThemeEntry {
	public static final String KEY_A = XorDecoder.decode(new byte[]{}, "");
	public static final String KEY_B = XorDecoder.decode(new byte[]{}, "");
	public static final String KEY_C = XorDecoder.decode(new byte[]{}, "");
	public static final String KEY_D = XorDecoder.decode(new byte[]{}, "");
	@SerializedName("name")
	public String name;
	@SerializedName("color")
	public String color;
	@SerializedName("url")
	public String url;
}
