/*
 * Runs a prepared Room query against the owning DAO's database and maps each cursor row to a new
 * NotificationRecord. Column indexes are looked up by name once, before the row loop, and every
 * row then fills all eleven fields. The callable holds the RoomSQLiteQuery and releases it only in
 * finalize, not after call, so call can run again while the object is reachable.
 */
package io.belnetia.db;

import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;
import app.crypto.XorDecoder;
import io.belnetia.db.model.NotificationRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

class RecordQueryCallable implements Callable<List<NotificationRecord>> {
    final DownloadDaoImpl dao;
    final RoomSQLiteQuery query;

    RecordQueryCallable(DownloadDaoImpl dao, RoomSQLiteQuery statement) {
        super();

        this.dao = dao;
        this.query = statement;
    }

    @Override
    protected void finalize() {
        // Hands the query back to Room through release; after this the query must not be bound or
        // run again.
        this.query.release();
    }

    @Override
    public List<NotificationRecord> call() {
        Cursor cursor = dao.database.query(this.query);

        try {
            // getColumnIndexOrThrow throws IllegalArgumentException if the result lacks a column,
            // so a missing column fails before any row is read.
            int idColumn = cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            int typeColumn = cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            int titleColumn = cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            int textColumn = cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            int imageUrlColumn = cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            int iconUrlColumn = cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            int extraDataColumn = cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            int createdColumn = cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            int scheduledTimeColumn = cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            int timeToLiveColumn = cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            int shownColumn = cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            // The row count only presizes the list; a query with no rows returns an empty list,
            // never null.
            List<NotificationRecord> records = new ArrayList<>(cursor.getCount());
            while(cursor.moveToNext()) {
                NotificationRecord record = new NotificationRecord();

                record.id = cursor.getInt(idColumn);
                // getString yields null for a SQL NULL, which matches the bindNull branches in the
                // insert and update adapters.
                record.type = cursor.getString(typeColumn);
                record.title = cursor.getString(titleColumn);
                record.text = cursor.getString(textColumn);
                record.imageUrl = cursor.getString(imageUrlColumn);
                record.iconUrl = cursor.getString(iconUrlColumn);
                record.extraData = cursor.getString(extraDataColumn);
                record.created = cursor.getLong(createdColumn);
                record.scheduledTime = cursor.getLong(scheduledTimeColumn);
                record.timeToLive = cursor.getLong(timeToLiveColumn);
                // Any nonzero stored value, not only 1, reads as shown being true.
                record.shown = cursor.getInt(shownColumn) != 0;

                records.add(record);
            }

            return records;
        }
        finally {
            // The cursor is closed even when a column lookup or row read throws; the query itself
            // stays held until finalize.
            cursor.close();
        }
    }
}
