/*
 * Holds the int identifier of the app_name string resource; the private constructor prevents
 * instances.
 */
package com.fensadex;

public final class R$string {
    public static final int app_name = 2131558449;

    private R$string() {
    }
}
