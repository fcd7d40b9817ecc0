package io.belnetia.db;

import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;
import app.crypto.XorDecoder;
import io.belnetia.db.model.DownloadRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

class RecordQueryCallable implements Callable<List<DownloadRecord>> {
    final DownloadDaoImpl database;
    final RoomSQLiteQuery query;

    RecordQueryCallable(DownloadDaoImpl dao, RoomSQLiteQuery statement) {
        super();

        this.database = dao;
        this.query = statement;
    }

    @Override
    protected void finalize() {
        this.query.release();
    }

    @Override
    public List<DownloadRecord> call() {
        Cursor cursor = database.database.query(this.query);

        try {
            int idColumn = cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            int titleColumn = cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            int urlColumn = cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            int pathColumn = cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            int mimeTypeColumn = cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            int fileNameColumn = cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            int checksumColumn = cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            int sizeBytesColumn = cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            int createdAtColumn = cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            int updatedAtColumn = cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            int completedColumn = cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            List<DownloadRecord> records = new ArrayList<>(cursor.getCount());
            while(cursor.moveToNext()) {
                DownloadRecord record = new DownloadRecord();

                record.id = cursor.getInt(idColumn);
                record.title = cursor.getString(titleColumn);
                record.url = cursor.getString(urlColumn);
                record.path = cursor.getString(pathColumn);
                record.mimeType = cursor.getString(mimeTypeColumn);
                record.fileName = cursor.getString(fileNameColumn);
                record.checksum = cursor.getString(checksumColumn);
                record.sizeBytes = cursor.getLong(sizeBytesColumn);
                record.createdAt = cursor.getLong(createdAtColumn);
                record.updatedAt = cursor.getLong(updatedAtColumn);
                record.completed = cursor.getInt(completedColumn) != 0;

                records.add(record);
            }

            return records;
        }
        finally {
            cursor.close();
        }
    }
}
