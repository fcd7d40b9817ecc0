/*
 * Room deletion adapter for NotificationRecord that binds only the record's id, so no other field
 * of the record affects which statement values are used.
 */
package io.belnetia.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.RoomDatabase;
import app.crypto.XorDecoder;
import io.belnetia.db.model.NotificationRecord;

class RecordDeleteAdapter extends EntityDeletionOrUpdateAdapter<NotificationRecord> {
	final DownloadDaoImpl dao;

	RecordDeleteAdapter(DownloadDaoImpl dao, RoomDatabase roomDatabase) {
		super(roomDatabase);

		this.dao = dao;
	}

	@Override
	public String createQuery() {
		return XorDecoder.decode(new byte[]{}, "");
	}

	@Override
	public void bind(SupportSQLiteStatement statement, NotificationRecord record) {
		// Parameter 1 is the only one bound, so two records with the same id bind identically and
		// act on the same target.
		statement.bindLong(1,  record.id);
	}
}
