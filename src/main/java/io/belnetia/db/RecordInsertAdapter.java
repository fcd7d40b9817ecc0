/*
 * Room insertion adapter that writes the eleven NotificationRecord fields into positional
 * parameters 1 to 11 of its insert statement. The statement text from createQuery must have
 * placeholders in this same order.
 */
package io.belnetia.db;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import app.crypto.XorDecoder;
import io.belnetia.db.model.NotificationRecord;

class RecordInsertAdapter extends EntityInsertionAdapter<NotificationRecord> {
	final DownloadDaoImpl dao;

	RecordInsertAdapter(DownloadDaoImpl dao, RoomDatabase roomDatabase) {
		super(roomDatabase);

		this.dao = dao;
	}

	@Override
	public String createQuery() {
		return XorDecoder.decode(new byte[]{}, "");
	}

	@Override
	public void bind(SupportSQLiteStatement statement, NotificationRecord record) {
		statement.bindLong(1,  record.id);

		// Each nullable string field is bound with bindNull when it is null, because bindString
		// does not accept a null value; the same pattern repeats for parameters 3 to 7.
		if(record.type == null) {
			statement.bindNull(2);
		}
		else {
			statement.bindString(2, record.type);
		}

		if(record.title == null) {
			statement.bindNull(3);
		}
		else {
			statement.bindString(3, record.title);
		}

		if(record.text == null) {
			statement.bindNull(4);
		}
		else {
			statement.bindString(4, record.text);
		}

		if(record.imageUrl == null) {
			statement.bindNull(5);
		}
		else {
			statement.bindString(5, record.imageUrl);
		}

		if(record.iconUrl == null) {
			statement.bindNull(6);
		}
		else {
			statement.bindString(6, record.iconUrl);
		}

		if(record.extraData == null) {
			statement.bindNull(7);
		}
		else {
			statement.bindString(7, record.extraData);
		}

		// created, scheduledTime and timeToLive are bound unchanged as 64-bit integers, with no
		// range check, so zero or negative values are stored as given.
		statement.bindLong(8,  record.created);
		statement.bindLong(9,  record.scheduledTime);
		statement.bindLong(10,  record.timeToLive);
		// SQLite has no boolean type, so shown is stored as 1 for true and 0 for false;
		// RecordQueryCallable reads any nonzero value back as true.
		statement.bindLong(11,  ((long)(!record.shown ? 0 : 1)));
	}
}
