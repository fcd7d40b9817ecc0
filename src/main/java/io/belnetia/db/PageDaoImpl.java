/*
 * Implements PageDao over a Room database for Bookmark rows. Writes go through the insert and
 * delete adapters inside a transaction, and reads build a RoomSQLiteQuery that a callable runs
 * later on subscription. The adapters and callables reach back into this object for the database
 * and the shared BitmapConverter, which is why those two fields are package-private. observePages
 * yields a Flowable that re-runs its query when the watched table changes, while loadPages yields
 * a Single that runs once per subscription.
 */
package io.belnetia.db;

import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import app.crypto.XorDecoder;
import io.reactivex.Flowable;
import io.reactivex.Single;
import io.belnetia.db.model.BitmapConverter;
import io.belnetia.db.model.Bookmark;

import java.util.List;

public class PageDaoImpl implements PageDao {

    final RoomDatabase database;

    private final EntityInsertionAdapter insertAdapter;

    private final EntityDeletionOrUpdateAdapter deleteAdapter;

    /**
     * One converter serves both directions: adapters turn icons into bytes and callables turn
     * bytes back into bitmaps.
     */
    final BitmapConverter converter = new BitmapConverter();

    public PageDaoImpl(RoomDatabase db) {
        this.database = db;
        this.insertAdapter = new PageInsertAdapter(this, db);
        this.deleteAdapter = new PageDeleteAdapter(this, db);
    }

    @Override
    public void insertPage(Bookmark page) {
        // If the insert throws, setTransactionSuccessful is skipped and endTransaction in finally
        // rolls the transaction back.
        database.beginTransaction();
        try {
            insertAdapter.insert(page);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertPages(List<Bookmark> pages) {
        database.beginTransaction();
        try {
            // The whole list is written in one transaction, so a failure part-way rolls back every
            // row of it.
            insertAdapter.insert(pages);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }

    @Override
    public void deletePages(List<Bookmark> pages) {
        database.beginTransaction();
        try {
            // handleMultiple binds each Bookmark's id through PageDeleteAdapter and runs the
            // delete once per item.
            deleteAdapter.handleMultiple(pages);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public Flowable<List<Bookmark>> observePages() {
        XorDecoder.decode(new byte[]{}, "");
        byte[] k = {};
        final String _sql = XorDecoder.decode(k, "");
        // The query takes no arguments; AllPagesCallable releases this pooled statement when it is
        // finalized.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        k = new byte[]{};
        // The string array names the tables RxRoom watches; any change to them makes the Flowable
        // run the callable again and emit a fresh list.
        return RxRoom.createFlowable(database, new String[]{XorDecoder.decode(k, "")}, new AllPagesCallable(this, _statement));
    }

    @Override
    public Single<List<Bookmark>> loadPages(String url, int limit) {
        XorDecoder.decode(new byte[]{}, "");
        byte[] k = {};
        final String _sql = XorDecoder.decode(k, "");
        // Three arguments: the url fills slots 1 and 2 and the limit fills slot 3.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        // A null url is bound as SQL NULL in both url slots.
        if (url == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, url);
        }
        if (url == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, url);
        }
        _statement.bindLong(3, limit);
        // fromCallable defers the query until subscription, and PagesQueryCallable releases the
        // statement when finalized.
        return Single.fromCallable(new PagesQueryCallable(this, _statement));
    }
}
