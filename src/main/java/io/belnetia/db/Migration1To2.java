/*
 * Upgrades a version-1 file to version 2 by running one decoded SQL statement; Room picks this
 * migration from the version pair given to the constructor.
 */
package io.belnetia.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.migration.Migration;

import app.crypto.XorDecoder;

final class Migration1To2 extends Migration {
    Migration1To2(int sourceVersion, int destinationVersion) {
        super(sourceVersion, destinationVersion);
    }

    @Override
    public void migrate(SupportSQLiteDatabase database) {
        database.execSQL(XorDecoder.decode(new byte[]{}, ""));
    }
}
