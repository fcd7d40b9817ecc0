/*
 * Holds a bookmark's title, URL and icon; the constructor leaves id at 0 for the caller to set.
 */
package io.belnetia.db.model;

import android.graphics.Bitmap;

public class Bookmark {
    public int id;
    public String title;
    public String url;
    public Bitmap icon;

    public Bookmark(String title, String url, Bitmap icon) {
        this.title = title;
        this.url = url;
        this.icon = icon;
    }
}
