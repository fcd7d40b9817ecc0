/*
 * Tells Room how to insert a HistoryEntry: createQuery gives the statement text and bind fills its
 * four arguments from the entry. The icon is converted to bytes through the converter of the
 * owning ThumbnailDaoImpl, which is the reason the DAO reference is held.
 */
package io.belnetia.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import app.crypto.XorDecoder;
import io.belnetia.db.model.HistoryEntry;

class ThumbnailInsertAdapter extends EntityInsertionAdapter<HistoryEntry> {
    final ThumbnailDaoImpl dao;

    ThumbnailInsertAdapter(ThumbnailDaoImpl dao, RoomDatabase database) {
        super(database);
        this.dao = dao;
    }

    @Override
    public String createQuery() {
        byte[] k = {};
        return XorDecoder.decode(k, "");
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, HistoryEntry value) {
        // Slot order is fixed, 1 id, 2 title, 3 url, 4 icon, and must match the placeholders of
        // the statement.
        stmt.bindLong(1, value.id);
        // Null title or url values are bound as SQL NULL instead of going to bindString.
        if (value.title == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, value.title);
        }
        if (value.url == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, value.url);
        }
        // A null result from the converter is stored as SQL NULL rather than as an empty blob.
        final byte[] _tmp = dao.converter.toBytes(value.icon);
        if (_tmp == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindBlob(4, _tmp);
        }
    }
}
