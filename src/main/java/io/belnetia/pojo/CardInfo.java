package io.belnetia.pojo;

import b.c.b.a.c_2;

public class CardInfo {
	@c_2("title")
	public String title;
	@c_2("description")
	public String description;
	@c_2("iconUrl")
	public String iconUrl;
	@c_2("jumpUrl")
	public String jumpUrl;
}
