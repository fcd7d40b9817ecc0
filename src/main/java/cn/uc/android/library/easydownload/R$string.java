/*
 * Holds one generated resource id constant for the app name string.
 */
package cn.uc.android.library.easydownload;

public final class R$string {
    public static final int app_name = 2131558449;

    private R$string() {
    }
}
