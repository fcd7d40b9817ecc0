/*
 * Runs a prepared Room query against the database of a ThumbnailDaoImpl and builds a HistoryEntry
 * from each row, with the icon blob turned back into a Bitmap by that DAO's converter. The query
 * object outlives each run and is only released in finalize, so the callable can be run again
 * while it is still reachable.
 */
package io.belnetia.db;

import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;
import android.graphics.Bitmap;

import app.crypto.XorDecoder;
import io.belnetia.db.model.HistoryEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

class ThumbnailsQueryCallable implements Callable<List<HistoryEntry>> {
    final RoomSQLiteQuery query;
    final ThumbnailDaoImpl dao;

    ThumbnailsQueryCallable(ThumbnailDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    /**
     * Room's pooled query goes back to the pool only when this callable is collected, never at the
     * end of call().
     */
    @Override
    protected void finalize() {
        query.release();
    }

    @Override
    public List<HistoryEntry> call() {
        // Closing the cursor in finally frees it whether the mapping finishes or throws.
        final Cursor _cursor = dao.database.query(query);
        try {
            // Each name lookup throws IllegalArgumentException when the result set has no such
            // column.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfUrl = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfIcon = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            // The list is sized to the row count up front, for example 7 rows give capacity 7.
            final List<HistoryEntry> _result = new ArrayList<HistoryEntry>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final HistoryEntry _item;
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpUrl;
                _tmpUrl = _cursor.getString(_cursorIndexOfUrl);
                final byte[] _tmpIcon;
                // getBlob returns null for a SQL NULL icon, and that null goes straight to the
                // converter.
                _tmpIcon = _cursor.getBlob(_cursorIndexOfIcon);
                Bitmap _tmpIcon1 = dao.converter.toBitmap(_tmpIcon);
                _item = new HistoryEntry(_tmpTitle, _tmpUrl, _tmpIcon1);
                // The id is assigned after construction since the HistoryEntry constructor does
                // not take it.
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
        }
    }
}
