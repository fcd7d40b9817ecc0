/*
 * Contract for resolving views by id, and resource names to ids, during injection.
 */
package cn.uc.android.lib.easyfragment.util;

import android.view.View;

/**
 * Finds the views a page injects, by id or by id name.
 */
public interface ResourceLookup {
    View findViewById(int id);

    int getIdByName(String name);
}
