/*
 * Declares the app's Room database with three DAO accessors and hands out one shared instance.
 * That instance is opened under a decoded file name with TRUNCATE journaling, and the 1→2 and 2→3
 * migrations let older files upgrade step by step.
 */
package io.belnetia.db;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;

import app.crypto.XorDecoder;

public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase instance = null;
    static final Migration MIGRATION_1_2 = new Migration1To2(1, 2);
    static final Migration MIGRATION_2_3 = new Migration2To3(2, 3);

    public static AppDatabase getInstance(Context c) {
        // The Context from the first call builds the database; later calls return that instance
        // and ignore their argument.
        if (instance == null) {
            instance = Room.databaseBuilder(c, AppDatabase.class, XorDecoder.decode(new byte[]{}, ""))
                    .setJournalMode(RoomDatabase.JournalMode.TRUNCATE).addMigrations(MIGRATION_1_2, MIGRATION_2_3).build();
        }
        return instance;
    }

    public abstract ThumbnailDao getHistoryDao();

    public abstract RecordDao getRecordDao();

    public abstract PageDao getFavoriteSiteDao();
}
