/*
 * Plain holder for update fields, all kept as Strings, the version code included.
 */
package io.belnetia.pojo;

public class UpdateInfo {
	public String vivaChs;
	public String vivaDownloadUrl;
	public String vivaUpdateDesc;
	public String vivaVersionCode;
	public String vivaVersionName;
}
