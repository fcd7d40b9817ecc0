/*
 * Exposes saved bookmark pages to a view and lets the user mark and delete them. loadBookmarks
 * subscribes to the DAO's page stream. On an IO thread it wraps each Bookmark in a BookmarkItem,
 * then publishes the list under BOOKMARKS_EVENT on the main thread. toggleSelection and
 * clearSelection keep each item's selected flag in step with the selected list. deleteSelected
 * hands that list to a background job, which logs one analytics event per page, empties the list
 * and deletes the pages.
 */
package io.belnetia.mvvm.viewmodel;

import app.crypto.XorDecoder;
import android.content.Context;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import cn.uc.android.lib.valuebinding.core.DataUpdate;
import cn.uc.android.lib.valuebinding.mvvm.BaseViewModel;

import okhttp3.HttpUrl;

import io.belnetia.analytics.AnalyticsTracker;
import io.belnetia.db.AppDatabase;
import io.belnetia.db.PageDao;
import io.belnetia.db.model.Bookmark;
import io.belnetia.pojo.BookmarkItem;

import java.util.ArrayList;
import java.util.List;

public class BookmarkModel extends BaseViewModel {
    /**
     * Key for both the full list and single-item updates, so observers must tell a List from a
     * DataUpdate.
     */
    public static final String BOOKMARKS_EVENT = XorDecoder.decode(new byte[]{}, "");
    /**
     * Marked items, changed by the selection methods and read and emptied by the background
     * deletion job.
     */
    List<BookmarkItem> selected = new ArrayList<>();

    public void loadBookmarks(final Context context){
        AppDatabase.getInstance(context)
                .getFavoriteSiteDao()
                .observePages()
                .map((Function<List<Bookmark>, List<BookmarkItem>>) (List<Bookmark> bookmarks) -> {
                    final List<BookmarkItem> data = new ArrayList<>();
                    // A null or empty result still yields an empty list and is published, so the
                    // view can clear.
                    if (bookmarks != null && !bookmarks.isEmpty()) {
                        for (final Bookmark bookmark : bookmarks) {
                            data.add(new BookmarkItem(bookmark));
                        }
                    }
                    return data;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((final List<BookmarkItem> data) -> {
                    // Runs again on every emission of the DAO stream; the subscription is not
                    // kept.
                    BookmarkModel.this.setValue(BOOKMARKS_EVENT, data);
                });
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public void deleteSelected(final Context context) {
        // With nothing marked, no job starts and no analytics events are sent.
        if (selected.isEmpty()) {
            return;
        }
        Completable.fromAction(() -> {
            final PageDao favoriteSiteDao = AppDatabase.getInstance(context)
                    .getFavoriteSiteDao();
            final List<Bookmark> bookmarks = new ArrayList<>(selected.size());
            for (final BookmarkItem bookmark : selected) {
                bookmarks.add(bookmark.getInfo());
                AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""),
                        HttpUrl.parse(bookmark.getUrl()).host());
            }
            // The list is emptied inside the background job, before the database delete runs.
            selected.clear();
            favoriteSiteDao.deletePages(bookmarks);
        })
                .subscribeOn(Schedulers.io()).subscribe();
    }

    public void clearSelection() {
        for (final BookmarkItem item : selected) {
            item.setSelected(false);
        }
        selected.clear();
    }

    public void toggleSelection(final BookmarkItem item) {
        // The flag is flipped first and then read back, so list membership follows the new flag.
        item.setSelected(!item.isSelected());
        if (item.isSelected()) {
            selected.add(item);
        } else {
            selected.remove(item);
        }
        // Publishes only this item, wrapped in a DataUpdate with code 4, under the same key as the
        // full list.
        BookmarkModel.this.setValue(BOOKMARKS_EVENT, DataUpdate.create(4, item));
    }
}
