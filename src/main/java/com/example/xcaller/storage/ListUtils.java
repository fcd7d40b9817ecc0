/*
 * Returns true for a null list or an empty one, and false otherwise.
 */
package com.example.xcaller.storage;

import java.util.List;

public class ListUtils {
    public static boolean isNullOrEmpty(List<?> list) {
        boolean b = true;
        if (list == null || list.isEmpty()) {
            b = true;
        } else {
            b = false;
        }
        return b;
    }
}
