/*
 * Declares the data access operations for NotificationRecord rows: single and batch insert, delete
 * and update, lookup by int id, and reads bounded by a long timestamp, one of them returned as an
 * RxJava Maybe.
 */
package io.belnetia.db;

import io.belnetia.db.model.NotificationRecord;
import io.reactivex.Maybe;

import java.util.List;

public interface RecordDao {

	void insert(NotificationRecord record);

	void insertAll(List<NotificationRecord> records);

	void delete(NotificationRecord record);

	void deleteAll(List<NotificationRecord> records);

	void update(NotificationRecord record);

	void updateAll(List<NotificationRecord> records);

	NotificationRecord getById(int id);

	Maybe<List<NotificationRecord>> observeSince(long timestamp);

	List<NotificationRecord> getSince(long timestamp);

	List<NotificationRecord> getUntil(long timestamp);

}
