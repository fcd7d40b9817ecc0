/*
 * Loads one page of items of type T, given an Android Context and a page number.
 */
package com.fensadex.video;

import android.content.Context;

import java.io.IOException;

import java.util.List;

public interface ItemLoader<T> {

    public List<T> loadItems(Context context, int pageNumber) throws IOException;

}
