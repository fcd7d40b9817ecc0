/*
 * Pages through browsing history for a list view and deletes the entries the user marks.
 * loadHistory reads 50 entries from a given offset on an IO thread and wraps each in an
 * ItemHolder. It publishes on the main thread under HISTORY_EVENT: the whole list for offset 0, or
 * a DataUpdate with code 3 for later pages. The selected list follows each item's flag.
 * deleteSelected removes those entries in a background job after logging one analytics event per
 * entry.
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
import io.belnetia.db.ThumbnailDao;
import io.belnetia.db.model.HistoryEntry;
import io.belnetia.pojo.ItemHolder;

import java.util.ArrayList;
import java.util.List;

public class HistoryModel extends BaseViewModel {
    public static final String HISTORY_EVENT = XorDecoder.decode(new byte[]{}, "");
    /**
     * Marked rows, changed by the selection methods and read and emptied by the background
     * deletion job.
     */
    List<ItemHolder> selected = new ArrayList<>();

    public void loadHistory(final Context context, int offset) {
        AppDatabase.getInstance(context)
                .getHistoryDao()
                .loadThumbnails(offset, 50)
                .map((Function<List<HistoryEntry>, List<ItemHolder>>) (List<HistoryEntry> historyEntries) -> {
                    final List<ItemHolder> data = new ArrayList<>();
                    if (historyEntries != null && !historyEntries.isEmpty()) {
                        for (final HistoryEntry entry : historyEntries) {
                            data.add(new ItemHolder(entry));
                        }
                    }
                    return data;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> {
                    // Offset 0 replaces the shown list; any other offset sends the page as an
                    // addition with code 3.
                    if (offset == 0) {
                        HistoryModel.this.setValue(HISTORY_EVENT, data);
                    } else {
                        HistoryModel.this.setValue(HISTORY_EVENT, DataUpdate.create(3, data));
                    }
                });
    }

    public void clearSelection() {
        for (final ItemHolder item : selected) {
            item.setSelected(false);
        }
        // Only the flags and the list are cleared; nothing is published, unlike in
        // toggleSelection.
        selected.clear();
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public void deleteSelected(final Context context) {
        // With nothing marked, no job starts.
        if (selected.isEmpty()) {
            return;
        }
        // The subscription is not kept, so nothing here sees the job finish or fail.
        Completable.fromAction(() -> {
            final ThumbnailDao historyDao = AppDatabase.getInstance(context)
                    .getHistoryDao();
            final List<HistoryEntry> entries = new ArrayList<>(selected.size());
            for (final ItemHolder item : selected) {
                entries.add(item.getData());
                AnalyticsTracker.onEvent(XorDecoder.decode(new byte[]{}, ""),
                        XorDecoder.decode(new byte[]{}, ""),
                        HttpUrl.parse(item.getUrl()).host());
            }
            // The list is emptied inside the job, before the entries are deleted.
            selected.clear();
            historyDao.deleteThumbnails(entries);
        })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }


    public void toggleSelection(final ItemHolder item) {
        item.setSelected(!item.isSelected());
        if (item.isSelected()) {
            selected.add(item);
        } else {
            selected.remove(item);
        }
        // Each toggle publishes just this row with code 4 under the same key used for whole pages.
        HistoryModel.this.setValue(HISTORY_EVENT, DataUpdate.create(4, item));
    }
}
