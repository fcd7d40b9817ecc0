/*
 * Wraps a Bookmark for a selectable list. Each getter reads straight through to the wrapped
 * bookmark, so a null bookmark makes them throw.
 */
package io.belnetia.pojo;

import android.graphics.Bitmap;

import io.belnetia.db.model.Bookmark;

public class BookmarkItem {

    /**
     * Starts false; only setSelected changes it.
     */
    boolean selected;

    Bookmark info;

    public BookmarkItem(Bookmark info) {
        this.info = info;
    }

    public Bookmark getInfo() {
        return info;
    }

    public Bitmap getIcon() {
        return info.icon;
    }

    public int getId() {
        return info.id;
    }

    public String getUrl() {
        return info.url;
    }

    public String getTitle() {
        return info.title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
