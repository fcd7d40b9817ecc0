/*
 * Supplies Room with the delete statement for HistoryEntry rows and binds each entry's id as its
 * single argument, so an entry is removed by id no matter what its title, url or icon hold.
 */
package io.belnetia.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.RoomDatabase;
import app.crypto.XorDecoder;
import io.belnetia.db.model.HistoryEntry;

class ThumbnailDeleteAdapter extends EntityDeletionOrUpdateAdapter<HistoryEntry> {

    final ThumbnailDaoImpl dao;

    ThumbnailDeleteAdapter(ThumbnailDaoImpl dao, RoomDatabase database) {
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
        // Only the id is bound, so the other fields of the HistoryEntry play no part in which row
        // is deleted.
        stmt.bindLong(1, value.id);
    }
}
