/*
 * Keeps a small SQLite database through SQLiteOpenHelper at schema version 1, reached through a
 * static instance that init must set before getInstance returns anything but null. DownloadSource
 * records are written by saveSource with replace on conflict, read back by getSource and flagged
 * by setRetried. Each of these three methods catches its own exceptions, prints the trace and
 * returns false, null or 0 instead of throwing.
 */
package io.belnetia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import app.crypto.XorDecoder;
import io.belnetia.db.model.DownloadSource;

public class CacheDatabase extends SQLiteOpenHelper {

    /**
     * Set only by init; getInstance returns null until init has run.
     */
    private static CacheDatabase instance;


    private static final String cacheTable;
    private static final String settingsTable;

    static {
        // Both table names are decoded once, when the class loads, and shared by every instance.
        byte[] k = {};
        cacheTable = XorDecoder.decode(k, "");
        settingsTable = XorDecoder.decode(k, "");
    }

    /**
     * Version 1 means onCreate runs only when the database file does not exist yet.
     */
    public CacheDatabase(Context context) {
        super(context, XorDecoder.decode(new byte[]{}, ""), null, 1);
    }

    /**
     * Each call replaces the shared instance with a new helper.
     */
    public static void init(Context context){
        instance = new CacheDatabase(context);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A single statement is run when the file is first created.
        db.execSQL(XorDecoder.decode(new byte[]{},""));

    }

    public static CacheDatabase getInstance(){
        return instance;
    }

    public boolean saveSource(DownloadSource item){
        try {
            ContentValues cv = new ContentValues();
            cv.put(XorDecoder.decode(new byte[]{}, ""), item.taskId);
            cv.put(XorDecoder.decode(new byte[]{}, ""), item.pageUrl);
            cv.put(XorDecoder.decode(new byte[]{}, ""), item.formatIndex);
            // The boolean is stored as 1 or 0, and getSource turns it back into a boolean by
            // comparing with 1.
            cv.put(XorDecoder.decode(new byte[]{}, ""), item.retried?1:0);

            // CONFLICT_REPLACE deletes any row that clashes on a unique key before inserting, so
            // saving the same key again overwrites it; insertWithOnConflict returns -1 on failure,
            // which becomes false.
            long result = getWritableDatabase().insertWithOnConflict(settingsTable, null, cv,
                    SQLiteDatabase.CONFLICT_REPLACE);
            return result != -1;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    public DownloadSource getSource(String name){
        Cursor cursor = null;
        try {
            // The selection has one placeholder, bound to name; all columns are returned since the
            // column list is null.
            cursor = getWritableDatabase().query(settingsTable, null,
                    XorDecoder.decode(new byte[]{0x08,0x52,0x5c,0x5c},""),new String[]{name},null,null,null);

            // Only the first matching row is used: the loop returns on its first pass, and no
            // match falls through to null.
            while (cursor.moveToNext()) {
                // Columns 1 to 3 are read by position, so this depends on the table's column
                // order, not on the keys used in saveSource.
                DownloadSource item = new DownloadSource(name, cursor.getString(1),
                        cursor.getInt(2), cursor.getInt(3)==1);
                return item;
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor!=null)
                cursor.close();
        }
        return null;
    }

    /**
     * Returns the number of rows changed, which is 0 both when no row matches name and when the
     * update throws.
     */
    public int setRetried(String name,boolean flag){
        try {
            ContentValues cv = new ContentValues();
            cv.put(XorDecoder.decode(new byte[]{}, ""), flag?1:0);
            return getWritableDatabase().update(settingsTable, cv,
                    XorDecoder.decode(new byte[]{}, ""), new String[] { name });

        }catch (Exception e){
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Empty, so a change of version leaves existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
