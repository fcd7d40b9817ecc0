package io.belnetia.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.RoomDatabase;
import app.crypto.XorDecoder;
import io.belnetia.db.model.DownloadRecord;

class RecordUpdateAdapter extends EntityDeletionOrUpdateAdapter<DownloadRecord> {
	final DownloadDaoImpl database;

	RecordUpdateAdapter(DownloadDaoImpl dao, RoomDatabase roomDatabase) {
		super(roomDatabase);

		this.database = dao;
	}

	@Override
	public String createQuery() {
		return XorDecoder.decode(new byte[]{}, "");
	}

	@Override
	public void bind(SupportSQLiteStatement statement, DownloadRecord record) {
		statement.bindLong(1,  record.id);

		if(record.title == null) {
			statement.bindNull(2);
		}
		else {
			statement.bindString(2, record.title);
		}

		if(record.url == null) {
			statement.bindNull(3);
		}
		else {
			statement.bindString(3, record.url);
		}

		if(record.path == null) {
			statement.bindNull(4);
		}
		else {
			statement.bindString(4, record.path);
		}

		if(record.mimeType == null) {
			statement.bindNull(5);
		}
		else {
			statement.bindString(5, record.mimeType);
		}

		if(record.fileName == null) {
			statement.bindNull(6);
		}
		else {
			statement.bindString(6, record.fileName);
		}

		if(record.checksum == null) {
			statement.bindNull(7);
		}
		else {
			statement.bindString(7, record.checksum);
		}

		statement.bindLong(8,  record.sizeBytes);
		statement.bindLong(9,  record.createdAt);
		statement.bindLong(10,  record.updatedAt);
		statement.bindLong(11,  ((long)(!record.completed ? 0 : 1)));
		// the id is bound a second time for the WHERE clause
		statement.bindLong(12,  record.id);
	}
}
