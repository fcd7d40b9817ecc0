/*
 * Inflates a menu resource into a toolbar and attaches the listener only when one is given, so a
 * null listener leaves any existing listener in place.
 */
package io.belnetia.util;

import android.support.annotation.MenuRes;
import android.support.v7.widget.Toolbar;

public class ToolbarMenus {

    public static void inflate(Toolbar toolbar, @MenuRes int menuId,
            final Toolbar.OnMenuItemClickListener listener) {
        toolbar.inflateMenu(menuId);
        if (listener != null) {
            toolbar.setOnMenuItemClickListener(listener);
        }
    }
}
