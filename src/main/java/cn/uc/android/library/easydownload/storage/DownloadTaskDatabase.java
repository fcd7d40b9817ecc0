/*
 * Keeps one row per download in the SQLite table download_task_info, with task_id unique, and maps
 * rows to and from DownloadTask. insertTask writes every field, updateTask writes only the fields
 * that look set, resetActiveTasks moves rows in state 1 or 2 back to 0, and getAllTasks loads
 * every row newest first. Each public operation catches its exceptions, prints the stack trace and
 * returns an empty or partial list, 0 or false instead of throwing. readTask reads columns by
 * position, so the column order from onCreate and onUpgrade must be kept.
 */
package cn.uc.android.library.easydownload.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadTaskDatabase extends SQLiteOpenHelper {

    public DownloadTaskDatabase(Context context) {
        // The name embeds the app's package name; version 2 is what makes onUpgrade add
        // task_params to older databases.
        super(context, "easydownload_db_"
                + context.getPackageName() + "", null, 2);
    }

    /**
     * An exception part way through returns the rows read so far instead of nothing; the cursor is
     * closed in either case.
     */
    public List<DownloadTask> getAllTasks() {
        List<DownloadTask> all = new ArrayList<>();
        Cursor c = null;

        try {
            SQLiteDatabase db = getWritableDatabase();
            c = db.rawQuery("SELECT * FROM download_task_info ORDER BY create_time DESC", null);

            while (c.moveToNext()) {
                all.add(readTask(c));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
        }

        return all;
    }

    /**
     * Builds a partial update: only non-empty strings, state above -1, positive byte counts,
     * non-empty URLs and present params are written, so other columns keep their stored values.
     * Example: a task with state 3 and downloadedBytes 0 updates state and leaves downloaded_bytes
     * as stored. Priority, tmp path, custom flags and create time are never changed here. Returns
     * the rows changed, 0 when no row has that task_id, since nothing is inserted.
     */
    public int updateTask(DownloadTask task) {
        try {
            SQLiteDatabase db = getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("task_id", task.taskId);

            if (!TextUtils.isEmpty(task.title)) {
                values.put("title", task.title);
            }

            if (!TextUtils.isEmpty(task.iconUrl)) {
                values.put("icon_url", task.iconUrl);
            }

            if (!TextUtils.isEmpty(task.mimeType)) {
                values.put("mime_type", task.mimeType);
            }

            if (!TextUtils.isEmpty(task.finalOutputFilePath)) {
                values.put("final_output_file_path", task.finalOutputFilePath);
            }

            if (task.state > -1) {
                values.put("state", task.state);
            }

            if (task.downloadedBytes > 0) {
                values.put("downloaded_bytes", task.downloadedBytes);
            }

            if (task.fileLength > 0) {
                values.put("file_length", task.fileLength);
            }

            if (!TextUtils.isEmpty(task.extendedData)) {
                values.put("extended_data", task.extendedData);
            }

            if (task.getUrls() != null && !task.getUrls().isEmpty()) {
                values.put("url", task.serializeUrls());
            }

            if (task.getParams() != null) {
                values.put("task_params", task.serializeParams());
            }

            return db.update("download_task_info", values, "task_id=?", new String[] {task.taskId});
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Rows whose state is 1 or 2 are set to 0; returns how many rows changed, or 0 on error.
     */
    public long resetActiveTasks() {
        try {
            SQLiteDatabase db = getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("state", 0);
            String stateRunning = String.valueOf(1);
            String stateConnected = String.valueOf(2);
            String whereClause = "state=?" + " OR " + "state=?";
            return db.update("download_task_info", values, whereClause, new String[] {stateRunning, stateConnected});
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String ddl = "CREATE TABLE IF NOT EXISTS download_task_info"
                + "(task_id TEXT DEFAULT '', title TEXT DEFAULT '', icon_url TEXT DEFAULT '', "
                + "mime_type TEXT DEFAULT '', url TEXT DEFAULT '', tmp_output_file_path TEXT DEFAULT '', "
                + "final_output_file_path TEXT DEFAULT '', state int DEFAULT 0, priority int DEFAULT 0, "
                + "downloaded_bytes INTEGER DEFAULT 0, file_length INTEGER DEFAULT 0, custom_flags INTEGER DEFAULT 0, "
                + "extended_data TEXT DEFAULT '', create_time INTEGER DEFAULT 0, task_params TEXT DEFAULT '', "
                + "UNIQUE (task_id) ON CONFLICT IGNORE)";

        db.execSQL(ddl);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            if (newVersion == 2) {
                db.execSQL("ALTER TABLE download_task_info ADD COLUMN task_params TEXT DEFAULT ''");
            }
        }
    }

    /**
     * Writes every field, including null strings, which are stored as NULL instead of the column's
     * empty-string default. create_time is stamped with the current time and the task's own
     * createTime is ignored. A failed insert or an exception gives false.
     */
    public boolean insertTask(DownloadTask task) {
        try {
            SQLiteDatabase db = getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("task_id", task.taskId);
            values.put("title", task.title);
            values.put("icon_url", task.iconUrl);
            values.put("mime_type", task.mimeType);
            values.put("url", task.serializeUrls());

            values.put("tmp_output_file_path", task.tmpOutputFilePath);
            values.put("final_output_file_path", task.finalOutputFilePath);

            values.put("state", task.state);
            values.put("priority", task.priority);
            values.put("downloaded_bytes", task.downloadedBytes);
            values.put("file_length", task.fileLength);
            values.put("custom_flags", task.customFlags);

            values.put("extended_data", task.extendedData);
            values.put("create_time", System.currentTimeMillis());
            values.put("task_params", task.serializeParams());

            long result = db.insert("download_task_info", null, values);
            return result != -1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public long deleteAllTasks() {
        try {
            SQLiteDatabase db = getWritableDatabase();
            // A null where clause removes every row in the table.
            return db.delete("download_task_info", null, null);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Returns the number of rows removed; 0 when the id is absent or on error.
     */
    public long deleteTask(String taskId) {
        try {
            SQLiteDatabase db = getWritableDatabase();
            return db.delete("download_task_info", "task_id=?", new String[] {taskId});
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Indices 0 to 14 follow the column order of the table; the URL and params columns are turned
     * back into lists by parseUrls and parseParams.
     */
    @NonNull
    private DownloadTask readTask(Cursor c) {
        DownloadTask dt = new DownloadTask();
        dt.taskId = c.getString(0);
        dt.title = c.getString(1);
        dt.iconUrl = c.getString(2);
        dt.mimeType = c.getString(3);
        dt.parseUrls(c.getString(4));

        dt.tmpOutputFilePath = c.getString(5);
        dt.finalOutputFilePath = c.getString(6);

        dt.state = c.getInt(7);
        dt.priority = c.getInt(8);
        dt.downloadedBytes = c.getLong(9);
        dt.fileLength = c.getLong(10);
        dt.customFlags = c.getLong(11);
        dt.extendedData = c.getString(12);
        dt.createTime = c.getLong(13);

        dt.parseParams(c.getString(14));

        return dt;
    }

}
