/*
 * Declares reads and writes for HistoryEntry rows: two queries return RxJava streams, while three
 * methods insert or delete entries directly.
 */
package io.belnetia.db;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.belnetia.db.model.HistoryEntry;

import java.util.List;

public interface ThumbnailDao {
    Flowable<List<HistoryEntry>> loadThumbnails(int offset, int limit);

    Single<List<HistoryEntry>> findThumbnails(String url, int limit);

    void insertThumbnails(List<HistoryEntry> thumbnails);

    void deleteThumbnails(List<HistoryEntry> thumbnails);

    void insertThumbnail(HistoryEntry page);
}
