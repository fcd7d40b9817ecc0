package com.fensadex.video;

import android.content.Context;

import java.util.List;

public interface ItemLoader<T> {

    public List<T> loadItems(Context context, int pageNumber);

}
