package io.belnetia.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.db.framework.FrameworkSQLiteOpenHelperFactory;

import io.belnetia.db.model.DownloadRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The record table has 11 columns (AppDatabase_Impl: int key, 6 TEXT, 4 NOT NULL INTEGER); its SQL is hidden, so the
 * adapters' binds are run against statements of that shape.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecordAdaptersTest {

    @Test
    public void storeAndMarkShownBindEveryColumn() {
        SupportSQLiteDatabase db = new FrameworkSQLiteOpenHelperFactory().create(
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
        DownloadRecord record = new DownloadRecord();
        record.id = 7;
        record.title = "Title";
        record.scheduledTime = 1000;

        SupportSQLiteStatement insert = db.compileStatement("INSERT INTO t VALUES (?,?,?,?,?,?,?,?,?,?,?)");
        new RecordInsertAdapter(null, null).bind(insert, record);
        assertEquals(7, insert.executeInsert());

        record.shown = true;
        SupportSQLiteStatement update = db.compileStatement("UPDATE t SET c1=?,c2=?,c3=?,c4=?,c5=?,c6=?,c7=?,c8=?,"
                + "c9=?,c10=?,c11=? WHERE c1=?");
        new RecordUpdateAdapter(null, null).bind(update, record);
        assertEquals(1, update.executeUpdateDelete());
        assertEquals(1, db.compileStatement("SELECT c11 FROM t").simpleQueryForLong());
    }
}
