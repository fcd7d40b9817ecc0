/*
 * Holds one integer constant, app_name, and blocks instances with a private constructor.
 */
package cn.uc.android.library.easyipc;

public final class R$string {
    public static final int app_name = 2131558449;

    private R$string() {
    }
}
