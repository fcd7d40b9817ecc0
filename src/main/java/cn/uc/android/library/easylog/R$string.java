/*
 * Holds the integer resource ID of the app_name string resource.
 */
package cn.uc.android.library.easylog;

public final class R$string {

	private R$string() { }

	public static final int app_name = 0x7f0d0031;
}
