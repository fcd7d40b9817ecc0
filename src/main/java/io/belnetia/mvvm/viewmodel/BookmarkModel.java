package io.belnetia.mvvm.viewmodel;

import app.crypto.XorDecoder;
import android.content.Context;

import c.c.d.g_2;

import cn.uc.android.lib.valuebinding.core.DataUpdate;
import cn.uc.android.lib.valuebinding.mvvm.BaseViewModel;

import d.D;

import io.belnetia.analytics.AnalyticsTracker;
import io.belnetia.db.AppDatabase;
import io.belnetia.db.PageDao;
import io.belnetia.db.model.Bookmark;
import io.belnetia.pojo.TabInfo;

import java.util.ArrayList;
import java.util.List;

public class BookmarkModel extends BaseViewModel {
    public static final String BOOKMARKS_EVENT = XorDecoder.decode(new byte[]{}, "");
    List<TabInfo> selected = new ArrayList<>();

    public void loadBookmarks(final Context context){
        AppDatabase.getInstance(context)
                .getFavoriteSiteDao()
                .observePages()
                .a((g_2<List<Bookmark>, List<TabInfo>>) (List<Bookmark> bookmarks) -> {
                    final List<TabInfo> data = new ArrayList<>();
                    if (bookmarks != null && !bookmarks.isEmpty()) {
                        for (final Bookmark bookmark : bookmarks) {
                            data.add(new TabInfo(bookmark));
                        }
                    }
                    return data;
                })
                .b(c.c.i.b_2.b())
                .a(c.c.a.b.b_2.a())
                .a((final List<TabInfo> data) -> {
                    BookmarkModel.this.setValue(BOOKMARKS_EVENT, data);
                });
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public void deleteSelected(final Context context) {
        if (selected.isEmpty()) {
            return;
        }
        c.c.b_2.a(() -> {
            final PageDao favoriteSiteDao = AppDatabase.getInstance(context)
                    .getFavoriteSiteDao();
            final List<Bookmark> bookmarks = new ArrayList<>(selected.size());
            for (final TabInfo bookmark : selected) {
                bookmarks.add(bookmark.getInfo());
                AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""),
                        D.c(bookmark.getUrl()).h());
            }
            selected.clear();
            favoriteSiteDao.insertPages(bookmarks);
        })
                .b(c.c.i.b_2.b()).a();
    }

    public void clearSelection() {
        for (final TabInfo item : selected) {
            item.setSelected(false);
        }
        selected.clear();
    }

    public void toggleSelection(final TabInfo item) {
        item.setSelected(!item.isSelected());
        if (item.isSelected()) {
            selected.add(item);
        } else {
            selected.remove(item);
        }
        BookmarkModel.this.setValue(BOOKMARKS_EVENT, DataUpdate.create(4, item));
    }
}
