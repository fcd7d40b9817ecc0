/*
 * Holds one push message as parsed by Gson. With no SerializedName annotations, the field names
 * themselves are the JSON keys. There are only getters, so values come solely from parsing. The
 * push receiver multiplies display_time and timeToLive by 1000.
 */
package io.belnetia.pojo;

public class PushPayload {

	private String icon_url;
	private String thumb_url;
	private String type;
	private String title;
	private String text;
	private String url;
	private int id;
	private long display_time;
	private long timeToLive;

	public long getDisplayTime() {
		return display_time;
	}

	public String getIconUrl() {
		return icon_url;
	}

	public int getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getThumbUrl() {
		return thumb_url;
	}

	public long getTimeToLive() {
		return timeToLive;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}
}
