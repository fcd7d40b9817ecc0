/*
 * Declares access to Bookmark records: a Flowable of lists, a queried Single list, single or batch
 * inserts, and batch deletes.
 */
package io.belnetia.db;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.belnetia.db.model.Bookmark;
import java.util.List;

public interface PageDao {

    Flowable<List<Bookmark>> observePages();

    Single<List<Bookmark>> loadPages(String query, int limit);

    void insertPage(Bookmark page);

    void insertPages(List<Bookmark> pages);

    void deletePages(List<Bookmark> pages);

}
