/*
 * Delegates to View.generateViewId, which exists from API level 17.
 */
package cn.uc.android.lib.easyfragment.util;

import android.view.View;

/**
 * Hands out view ids that do not clash with the ids aapt generates.
 */
public class IdGenerator {
    public static int generateId() {
        return View.generateViewId();
    }
}
