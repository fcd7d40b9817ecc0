package io.belnetia.pojo;

import b.c.b.a.c_2;
import app.crypto.XorDecoder;

public class ThemeEntry {
	public static final String KEY_A = XorDecoder.decode(new byte[]{}, "");
	public static final String KEY_B = XorDecoder.decode(new byte[]{}, "");
	public static final String KEY_C = XorDecoder.decode(new byte[]{}, "");
	public static final String KEY_D = XorDecoder.decode(new byte[]{}, "");
	@c_2("name")
	public String name;
	@c_2("color")
	public String color;
	@c_2("url")
	public String url;
}
