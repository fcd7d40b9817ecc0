/*
 * Upgrades a version-2 file to version 3 by running two decoded SQL statements in order; Room
 * applies it after Migration1To2 when opening a version-1 file.
 */
package io.belnetia.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

import app.crypto.XorDecoder;

final class Migration2To3 extends Migration {
    Migration2To3(int sourceVersion, int destinationVersion) {
        super(sourceVersion, destinationVersion);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL(XorDecoder.decode(new byte[]{}, ""));
        database.execSQL(XorDecoder.decode(new byte[]{}, ""));
    }
}
