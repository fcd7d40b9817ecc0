package io.belnetia.db;

import io.belnetia.db.model.DownloadRecord;
import io.reactivex.Maybe;

import java.util.List;

public interface RecordDao {

	void insert(DownloadRecord download);

	void insertAll(List<DownloadRecord> downloads);

	void delete(DownloadRecord download);

	void deleteAll(List<DownloadRecord> downloads);

	void update(DownloadRecord download);

	void updateAll(List<DownloadRecord> downloads);

	DownloadRecord getById(int id);

	Maybe<List<DownloadRecord>> observeSince(long timestamp);

	List<DownloadRecord> getSince(long timestamp);

	List<DownloadRecord> getUntil(long timestamp);

}
