/*
 * Exercises the record insert and update adapters and three DAO implementations against a real
 * SQLite database opened in memory. The adapters bind straight into statements compiled here. The
 * DAOs are given a StatementDatabase whose compileStatement ignores the DAO's SQL and compiles
 * whatever the test last put in its sql field, so every DAO call must follow a matching
 * assignment. The tables are then read back with plain SQL.
 */
package io.belnetia.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.db.framework.FrameworkSQLiteOpenHelperFactory;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;

import io.belnetia.db.model.Bookmark;
import io.belnetia.db.model.NotificationRecord;
import io.belnetia.db.model.HistoryEntry;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The record table has 11 columns (AppDatabase_Impl: int key, 6 TEXT, 4 NOT NULL INTEGER); its SQL is hidden, so the
 * adapters' binds are run against statements of that shape, and the DAOs' writes through StatementDatabase.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecordAdaptersTest {

    @Test
    public void storeAndMarkShownBindEveryColumn() {
        SupportSQLiteDatabase db = open();
        NotificationRecord record = new NotificationRecord();
        record.id = 7;
        record.title = "Title";
        record.scheduledTime = 1000;

        // Eleven placeholders, one per column of t, in column order.
        SupportSQLiteStatement insert = db.compileStatement("INSERT INTO t VALUES (?,?,?,?,?,?,?,?,?,?,?)");
        new RecordInsertAdapter(null, null).bind(insert, record);
        // c1 is INTEGER PRIMARY KEY and so is SQLite's rowid. executeInsert returns that rowid,
        // which is 7 only if the adapter bound record.id as the first value.
        assertEquals(7, insert.executeInsert());

        record.shown = true;
        // Twelve placeholders: the eleven columns, then the key for WHERE. One updated row means
        // the adapter also bound id 7 in position twelve.
        SupportSQLiteStatement update = db.compileStatement("UPDATE t SET c1=?,c2=?,c3=?,c4=?,c5=?,c6=?,c7=?,c8=?,"
                + "c9=?,c10=?,c11=? WHERE c1=?");
        new RecordUpdateAdapter(null, null).bind(update, record);
        assertEquals(1, update.executeUpdateDelete());
        // With shown set to true, the last column reads back as 1.
        assertEquals(1, db.compileStatement("SELECT c11 FROM t").simpleQueryForLong());
    }

    @Test
    public void daoInsertsAddRowsAndDeletesRemoveThem() {
        SupportSQLiteDatabase db = open();
        // Bookmarks and history go to two four-column tables of the same shape: integer key, two
        // texts and a BLOB.
        db.execSQL("CREATE TABLE p (c1 INTEGER PRIMARY KEY, c2 TEXT, c3 TEXT, c4 BLOB)");
        db.execSQL("CREATE TABLE h (c1 INTEGER PRIMARY KEY, c2 TEXT, c3 TEXT, c4 BLOB)");
        StatementDatabase room = new StatementDatabase(db);
        DownloadDaoImpl records = new DownloadDaoImpl(room);
        NotificationRecord first = new NotificationRecord();
        first.id = 1;
        NotificationRecord second = new NotificationRecord();
        second.id = 2;
        // StatementDatabase.compileStatement returns this SQL, so both insert calls below write
        // into t.
        room.sql = "INSERT INTO t VALUES (?,?,?,?,?,?,?,?,?,?,?)";
        records.insert(first);
        records.insertAll(Collections.singletonList(second));
        assertEquals(2, db.compileStatement("SELECT COUNT(*) FROM t").simpleQueryForLong());
        room.sql = "DELETE FROM t WHERE c1=?";
        records.delete(first);
        // Deleting first leaves only the row with key 2, which is what the single-value SELECT
        // returns.
        assertEquals(2, db.compileStatement("SELECT c1 FROM t").simpleQueryForLong());

        PageDaoImpl bookmarks = new PageDaoImpl(room);
        Bookmark bookmark = new Bookmark("Title", "http://example.com/", null);
        room.sql = "INSERT INTO p VALUES (?,?,?,?)";
        bookmarks.insertPages(Collections.singletonList(bookmark));
        assertEquals("Title", db.compileStatement("SELECT c2 FROM p").simpleQueryForString());
        room.sql = "DELETE FROM p WHERE c1=?";
        // The delete binds the same key the insert wrote, so the count drops back to 0; the
        // history block below repeats this for h.
        bookmarks.deletePages(Collections.singletonList(bookmark));
        assertEquals(0, db.compileStatement("SELECT COUNT(*) FROM p").simpleQueryForLong());

        ThumbnailDaoImpl history = new ThumbnailDaoImpl(room);
        HistoryEntry entry = new HistoryEntry("Title", "http://example.com/", null);
        room.sql = "INSERT INTO h VALUES (?,?,?,?)";
        history.insertThumbnails(Collections.singletonList(entry));
        assertEquals("Title", db.compileStatement("SELECT c2 FROM h").simpleQueryForString());
        room.sql = "DELETE FROM h WHERE c1=?";
        history.deleteThumbnails(Collections.singletonList(entry));
        assertEquals(0, db.compileStatement("SELECT COUNT(*) FROM h").simpleQueryForLong());
    }

    /**
     * Each call opens a new database. A null name makes the helper in-memory, and onCreate builds
     * the 11-column t at version 1, so onUpgrade is never reached.
     */
    static SupportSQLiteDatabase open() {
        return new FrameworkSQLiteOpenHelperFactory().create(
                SupportSQLiteOpenHelper.Configuration.builder(RuntimeEnvironment.getApplication()).name(null)
                        .callback(new SupportSQLiteOpenHelper.Callback(1) {
                            @Override
                            public void onCreate(SupportSQLiteDatabase db) {
                                db.execSQL("CREATE TABLE t (c1 INTEGER PRIMARY KEY, c2 TEXT, c3 TEXT, c4 TEXT, c5 TEXT,"
                                        + " c6 TEXT, c7 TEXT, c8 INTEGER NOT NULL, c9 INTEGER NOT NULL,"
                                        + " c10 INTEGER NOT NULL, c11 INTEGER NOT NULL)");
                            }

                            @Override
                            public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                            }
                        }).build()).getWritableDatabase();
    }

    /** Runs the DAOs' writes on db, each statement with the SQL the test names in place of the hidden one. */
    static class StatementDatabase extends RoomDatabase {
        final SupportSQLiteDatabase db;
        String sql;

        StatementDatabase(SupportSQLiteDatabase db) {
            this.db = db;
        }

        @Override
        public SupportSQLiteStatement compileStatement(String hidden) {
            return db.compileStatement(sql);
        }

        @Override
        public void assertNotMainThread() {
        }

        @Override
        public void beginTransaction() {
            db.beginTransaction();
        }

        @Override
        public void setTransactionSuccessful() {
            db.setTransactionSuccessful();
        }

        @Override
        public void endTransaction() {
            db.endTransaction();
        }

        @Override
        protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
            return null;
        }

        @Override
        protected InvalidationTracker createInvalidationTracker() {
            return null;
        }

        @Override
        public void clearAllTables() {
        }
    }
}
