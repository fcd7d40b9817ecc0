/*
 * Persists and reads NotificationRecord rows through a Room database. Each write method wraps one
 * adapter call in a database transaction, so a list either fully commits or fully rolls back. Each
 * read method acquires a pooled RoomSQLiteQuery, binds one long argument and runs it. It then
 * copies every cursor row into a NotificationRecord field by field, and closes the cursor and
 * releases the statement in a finally block. observeSince prepares its statement immediately but
 * hands execution to a callable wrapped in a Maybe.
 */
package io.belnetia.db;

import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import io.reactivex.Maybe;
import app.crypto.XorDecoder;
import io.belnetia.db.model.NotificationRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements RecordDao on top of one RoomDatabase. The insert, delete and update adapters are
 * built once and reused by every write call.
 */
public class DownloadDaoImpl implements RecordDao {
    
    /**
     * Package-private rather than private, so objects handed `this`, such as the adapters and
     * RecordQueryCallable, can reach the same database.
     */
    final RoomDatabase database;
    /**
     * Used by insert and insertAll; both go through the same adapter, so they write rows the same
     * way.
     */
    private final EntityInsertionAdapter insertAdapter;
    /**
     * Shared by delete and deleteAll; handle takes one record and handleMultiple takes a list.
     */
    private final EntityDeletionOrUpdateAdapter deleteAdapter;
    /**
     * Shared by update and updateAll in the same single-versus-list split as deleteAdapter.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;
    
    /**
     * The adapters receive this DAO and the database at construction, so the database must be
     * usable before any DAO method is called.
     */
    public DownloadDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new RecordInsertAdapter(this, database);
        this.deleteAdapter = new RecordDeleteAdapter(this, database);
        this.updateAdapter = new RecordUpdateAdapter(this, database);
    }
    
    @Override
    public void delete(NotificationRecord record) {
        // The begin, mark-successful and end sequence is the same in every write method. If the
        // adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the work
        // back.
        database.beginTransaction();
        try {
            deleteAdapter.handle(record);
            database.setTransactionSuccessful();
        } finally {
            // endTransaction sits in finally so the transaction is closed even on an exception;
            // leaving it open would hold the database in a transaction.
            database.endTransaction();
        }
    }
    
    @Override
    public Maybe<List<NotificationRecord>> observeSince(long timestamp) {
        XorDecoder.decode(new byte[]{}, "");
        String _sql = XorDecoder.decode(new byte[]{}, "");
        // The second argument, 1, is the number of bind arguments the query expects; it must match
        // the single bindLong below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // SQLite bind positions start at 1, not 0, so the timestamp goes to index 1.
        _statement.bindLong(_argIndex, timestamp);
        // Nothing is read here; the query runs only when the Maybe is subscribed, inside
        // RecordQueryCallable, which receives the already bound statement.
        return Maybe.fromCallable(new RecordQueryCallable(this, _statement));
    }
    
    @Override
    public void insertAll(List<NotificationRecord> records) {
        // Running the whole list in one transaction means a failure part-way leaves none of the
        // list inserted.
        database.beginTransaction();
        try {
            // With an empty list the transaction still opens and commits, but writes nothing.
            insertAdapter.insert(records);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
    
    @Override
    public void deleteAll(List<NotificationRecord> records) {
        database.beginTransaction();
        try {
            // All deletions commit together or not at all, for the same transaction reason as
            // insertAll.
            deleteAdapter.handleMultiple(records);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
    
    @Override
    public void insert(NotificationRecord record) {
        database.beginTransaction();
        try {
            // A single insert still opens a transaction, matching the other writes so each call
            // has the same commit-or-rollback behaviour.
            insertAdapter.insert(record);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
    
    @Override
    public void update(NotificationRecord record) {
        database.beginTransaction();
        try {
            // A failure inside handle leaves the stored row unchanged, because the transaction is
            // then ended without being marked successful.
            updateAdapter.handle(record);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
    
    @Override
    public void updateAll(List<NotificationRecord> records) {
        database.beginTransaction();
        try {
            // All updates in the list share one transaction, so they are applied together or not
            // at all.
            updateAdapter.handleMultiple(records);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
    
    @Override
    public List<NotificationRecord> getUntil(long timestamp) {
        XorDecoder.decode(new byte[]{}, "");
        String _sql = XorDecoder.decode(new byte[]{}, "");
        // One bind argument, filled with the timestamp at index 1 below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, timestamp);
        // database.query runs the statement synchronously on the calling thread and returns a
        // cursor that must be closed; the finally block below closes it.
        final Cursor _cursor = database.query(_statement);
        try {
            // getColumnIndexOrThrow throws IllegalArgumentException if the result has no column of
            // that name. A query that omits a mapped column therefore fails before any row is
            // read.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfExtraData = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfScheduledTime = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfTimeToLive = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfShown = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            // getCount sizes the list up front; with zero rows the list is empty, never null.
            final List<NotificationRecord> _result = new ArrayList<>(_cursor.getCount());
            // A new cursor sits before the first row, so moveToNext both advances and tests for
            // more rows. The loop runs once per row and stops after the last.
            while(_cursor.moveToNext()) {
                final NotificationRecord _item;
                _item = new NotificationRecord();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.id = _tmpId;
                final String _tmpType;
                _tmpType = _cursor.getString(_cursorIndexOfType);
                _item.type = _tmpType;
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _item.title = _tmpTitle;
                final String _tmpText;
                _tmpText = _cursor.getString(_cursorIndexOfText);
                _item.text = _tmpText;
                final String _tmpImageUrl;
                _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
                _item.imageUrl = _tmpImageUrl;
                final String _tmpIconUrl;
                _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
                _item.iconUrl = _tmpIconUrl;
                final String _tmpExtraData;
                _tmpExtraData = _cursor.getString(_cursorIndexOfExtraData);
                _item.extraData = _tmpExtraData;
                final long _tmpCreated;
                _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
                _item.created = _tmpCreated;
                final long _tmpScheduledTime;
                _tmpScheduledTime = _cursor.getLong(_cursorIndexOfScheduledTime);
                _item.scheduledTime = _tmpScheduledTime;
                final long _tmpTimeToLive;
                _tmpTimeToLive = _cursor.getLong(_cursorIndexOfTimeToLive);
                _item.timeToLive = _tmpTimeToLive;
                final boolean _tmpShown;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfShown);
                // The flag is stored as an integer, so any non-zero value becomes true. For
                // example, 1 gives true, 0 gives false and 2 also gives true.
                _tmpShown = _tmp != 0;
                _item.shown = _tmpShown;
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the statement is released, so a released, pooled
            // statement is never left tied to an open cursor. This runs on the normal return as
            // well as on an exception.
            _cursor.close();
            _statement.release();
        }
    }
    
    @Override
    public NotificationRecord getById(int id) {
        NotificationRecord _result;
        XorDecoder.decode(new byte[]{}, "");
        String _sql = XorDecoder.decode(new byte[]{}, "");
        // The id is bound as a long at index 1; an int widens to long without loss.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        // The query runs synchronously here, as in getUntil, and is closed in the finally block
        // below.
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfExtraData = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfScheduledTime = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfTimeToLive = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            // This column lookup takes its name from a non-empty byte array, unlike the others; it
            // still throws if no such column exists.
            final int _cursorIndexOfShown = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{91, 0, 65, 107, 13, 86, 68, 15}, ""));
            // Only the first row is read; if the query returns several rows, the rest are ignored.
            if(_cursor.moveToFirst()) {
                _result = new NotificationRecord();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.id = _tmpId;
                final String _tmpType;
                _tmpType = _cursor.getString(_cursorIndexOfType);
                _result.type = _tmpType;
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _result.title = _tmpTitle;
                final String _tmpText;
                _tmpText = _cursor.getString(_cursorIndexOfText);
                _result.text = _tmpText;
                final String _tmpImageUrl;
                _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
                _result.imageUrl = _tmpImageUrl;
                final String _tmpIconUrl;
                _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
                _result.iconUrl = _tmpIconUrl;
                final String _tmpExtraData;
                _tmpExtraData = _cursor.getString(_cursorIndexOfExtraData);
                _result.extraData = _tmpExtraData;
                final long _tmpCreated;
                _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
                _result.created = _tmpCreated;
                final long _tmpScheduledTime;
                _tmpScheduledTime = _cursor.getLong(_cursorIndexOfScheduledTime);
                _result.scheduledTime = _tmpScheduledTime;
                final long _tmpTimeToLive;
                _tmpTimeToLive = _cursor.getLong(_cursorIndexOfTimeToLive);
                _result.timeToLive = _tmpTimeToLive;
                final boolean _tmpShown;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfShown);
                _tmpShown = _tmp != 0;
                _result.shown = _tmpShown;
            } else {
                // With no matching row the method returns null rather than throwing, so callers
                // must check the result.
                _result = null;
            }
        } finally {
            _cursor.close();
            _statement.release();
        }
        // The return comes after the finally block, so the cursor and statement are already closed
        // when the record is handed back.
        return _result;
    }
    
    @Override
    public List<NotificationRecord> getSince(long timestamp) {
        XorDecoder.decode(new byte[]{}, "");
        String _sql = XorDecoder.decode(new byte[]{}, "");
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, timestamp);
        // Same synchronous run as getUntil; only the query text and the bound value differ between
        // the two list readers.
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfText = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfIconUrl = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfExtraData = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfScheduledTime = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfTimeToLive = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfShown = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            // Rows keep the order the cursor returns them in.
            final List<NotificationRecord> _result = new ArrayList<>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final NotificationRecord _item;
                _item = new NotificationRecord();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.id = _tmpId;
                final String _tmpType;
                _tmpType = _cursor.getString(_cursorIndexOfType);
                _item.type = _tmpType;
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _item.title = _tmpTitle;
                final String _tmpText;
                _tmpText = _cursor.getString(_cursorIndexOfText);
                _item.text = _tmpText;
                final String _tmpImageUrl;
                _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
                _item.imageUrl = _tmpImageUrl;
                final String _tmpIconUrl;
                _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
                _item.iconUrl = _tmpIconUrl;
                final String _tmpExtraData;
                _tmpExtraData = _cursor.getString(_cursorIndexOfExtraData);
                _item.extraData = _tmpExtraData;
                final long _tmpCreated;
                _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
                _item.created = _tmpCreated;
                final long _tmpScheduledTime;
                _tmpScheduledTime = _cursor.getLong(_cursorIndexOfScheduledTime);
                _item.scheduledTime = _tmpScheduledTime;
                final long _tmpTimeToLive;
                _tmpTimeToLive = _cursor.getLong(_cursorIndexOfTimeToLive);
                _item.timeToLive = _tmpTimeToLive;
                final boolean _tmpShown;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfShown);
                _tmpShown = _tmp != 0;
                _item.shown = _tmpShown;
                _result.add(_item);
            }
            // Returning inside try still runs the finally block first, so the caller never
            // receives data from an open cursor.
            return _result;
        } finally {
            // Release happens after close, as in the other readers; the statement must not be used
            // after this point.
            _cursor.close();
            _statement.release();
        }
    }
}
