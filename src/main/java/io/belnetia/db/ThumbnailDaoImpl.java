/*
 * Room DAO for HistoryEntry rows. Each write runs its adapter inside a transaction that is
 * committed only if the adapter returns normally. Reads bind their parameters into a
 * RoomSQLiteQuery built from decoded SQL and hand it to a callable: loadThumbnails() returns a
 * Flowable that RxRoom re-queries whenever the listed table changes, and findThumbnails() returns
 * a Single that queries once per subscription.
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
import io.belnetia.db.model.HistoryEntry;

import java.util.List;

public class ThumbnailDaoImpl implements ThumbnailDao {

	final RoomDatabase database;

	/**
	 * Converts bitmaps for the adapters and callables, which get it through this instance.
	 */
	final BitmapConverter converter;

	public ThumbnailDaoImpl(RoomDatabase db) {
		converter = new BitmapConverter();

		database = db;

		// The database and converter are set before the adapters are built, so they are in place
		// when the adapters receive this instance.
		this.insertAdapter = new ThumbnailInsertAdapter(this,  db);
		this.deleteAdapter = new ThumbnailDeleteAdapter(this, db);
	}

	private final EntityInsertionAdapter insertAdapter;

	private final EntityDeletionOrUpdateAdapter deleteAdapter;

	@Override
	public void insertThumbnail(HistoryEntry thumbnail) {
		// Without setTransactionSuccessful, which is reached only if the insert returns normally,
		// endTransaction rolls the write back.
		database.beginTransaction();

		try {
			insertAdapter.insert(thumbnail);

			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public void insertThumbnails(List<HistoryEntry> thumbnails) {
		database.beginTransaction();

		try {
			insertAdapter.insert(thumbnails);

			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public void deleteThumbnails(List<HistoryEntry> thumbnails) {
		database.beginTransaction();

		try {
			// All rows are deleted in one transaction, so a failure on any row leaves every row in
			// place.
			deleteAdapter.handleMultiple(thumbnails);

			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public Flowable<List<HistoryEntry>> loadThumbnails(int offset, int limit) {
		XorDecoder.decode(new byte[]{}, "");
		final String sql = XorDecoder.decode(new byte[]{}, "");
		// The 2 must equal the number of placeholders in the SQL.
		final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 2);

		int index = 1;
		// Bound in placeholder order, limit first and offset second, so the SQL must use them in
		// that order.
		statement.bindLong(index++, limit);
		statement.bindLong(index++, offset);

		// The emitted list is refreshed each time the named table is invalidated.
		return RxRoom.createFlowable(database, new String[] {
				XorDecoder.decode(new byte[]{}, "")
		}, new AllThumbnailsCallable(this, statement));
	}

	@Override
	public Single<List<HistoryEntry>> findThumbnails(String query, int limit) {
		XorDecoder.decode(new byte[]{}, "");
		final String sql = XorDecoder.decode(new byte[]{}, "");
		// Three placeholders: query twice, then limit.
		final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 3);

		int index = 1;

		// A null query is bound as SQL NULL instead of failing.
		if (query == null) {
			statement.bindNull(index++);
		} else {
			statement.bindString(index++, query);
		}

		if (query == null) {
			statement.bindNull(index++);
		} else {
			statement.bindString(index++, query);
		}

		statement.bindLong(index++, limit);

		// The statement runs once, when the Single is subscribed.
		return Single.fromCallable(new ThumbnailsQueryCallable(this, statement));
	}

}
