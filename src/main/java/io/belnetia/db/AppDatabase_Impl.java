/*
 * Supplies the concrete Room database behind AppDatabase. It builds the SQLite open helper around
 * OpenHelperDelegate at schema version 3, creates the invalidation tracker over three decoded
 * table names, hands out one lazily made instance per DAO and empties the three tables on request.
 * When the file is opened, RoomOpenHelper calls the delegate to create the schema for a new file,
 * or to run the migrations and then validateMigration for an older one. onOpen then stores the
 * database handle for the rest of the class to use.
 */
package io.belnetia.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import app.crypto.XorDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
    /**
     * Each DAO field is volatile so a thread that sees it non-null also sees the fully built
     * object; each getter sets its field at most once.
     */
    private volatile ThumbnailDao _historyDao;

    private volatile RecordDao _recordDao;

    private volatile PageDao _favoriteSiteDao;

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Room watches the three decoded tables for writes so that observers of query results are
        // told when those tables change.
        return new InvalidationTracker(this, XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""));
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // 3 is the schema version the file is created at or upgraded to, and the two decoded
        // strings are the identity hashes RoomOpenHelper checks against those stored in the file.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new OpenHelperDelegate(this, 3), XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""));
        final SupportSQLiteOpenHelper.Configuration.Builder _builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        // configuration.name is the file name given to Room.databaseBuilder; the factory turns
        // this configuration into the actual SQLite helper.
        _builder.name(configuration.name);
        _builder.callback(_openCallback);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _builder.build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    public ThumbnailDao getHistoryDao() {
        // Fast path without locking once the DAO exists; the null check is repeated inside the
        // lock so two racing threads still build only one instance.
        if (_historyDao != null) {
            return _historyDao;
        } else {
            synchronized(this) {
                if(_historyDao == null) {
                    _historyDao = new ThumbnailDaoImpl(this);
                }
                return _historyDao;
            }
        }
    }

    @Override
    public RecordDao getRecordDao() {
        // Same double-checked creation as the history DAO; the instance stored here is a
        // DownloadDaoImpl.
        if (_recordDao != null) {
            return _recordDao;
        } else {
            synchronized(this) {
                if(_recordDao == null) {
                    _recordDao = new DownloadDaoImpl(this);
                }
                return _recordDao;
            }
        }
    }

    @Override
    public PageDao getFavoriteSiteDao() {
        // Same double-checked creation, storing a PageDaoImpl.
        if (_favoriteSiteDao != null) {
            return _favoriteSiteDao;
        } else {
            synchronized(this) {
                if(_favoriteSiteDao == null) {
                    _favoriteSiteDao = new PageDaoImpl(this);
                }
                return _favoriteSiteDao;
            }
        }
    }

    @Override
    public void clearAllTables() {
        // Throws if called on the main thread, since deleting every row can block the UI.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        // All three deletes share one transaction: if any execSQL throws, setTransactionSuccessful
        // is skipped and endTransaction rolls back, so the tables are never left half cleared.
        try {
            super.beginTransaction();
            // DELETE without a WHERE clause removes every row but keeps the table and its schema.
            _db.execSQL("DELETE FROM `" + XorDecoder.decode(new byte[]{}, "") + "`");
            _db.execSQL("DELETE FROM `" + XorDecoder.decode(new byte[]{}, "") + "`");
            _db.execSQL("DELETE FROM `" + XorDecoder.decode(new byte[]{}, "") + "`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    /**
     * Bridges RoomOpenHelper's lifecycle callbacks to this database: schema creation, dropping,
     * open notifications and the checks run after migration.
     */
    static class OpenHelperDelegate extends RoomOpenHelper.Delegate {
        final AppDatabase_Impl database;

        OpenHelperDelegate(final AppDatabase_Impl database_Impl, final int version) {
            // The version passed up is what RoomOpenHelper compares with the file's stored version
            // to choose between creating, migrating or just opening.
            super(version);
            this.database = database_Impl;
        }

        // Executes the decoded statements on the database.
        @Override
        public void createAllTables(final SupportSQLiteDatabase database) {
            // Seven statements run in this order on a new file; existing files get their schema
            // from the migrations instead.
            database.execSQL(XorDecoder.decode(new byte[] {}, ""));
            database.execSQL(XorDecoder.decode(new byte[] {}, ""));
            database.execSQL(XorDecoder.decode(new byte[] {}, ""));
            database.execSQL(XorDecoder.decode(new byte[] {}, ""));
            database.execSQL(XorDecoder.decode(new byte[] {}, ""));
            database.execSQL(XorDecoder.decode(new byte[] {}, ""));
            database.execSQL(XorDecoder.decode(new byte[] {}, ""));
        }

        // Executes the decoded statements on the database.
        @Override
        public void dropAllTables(final SupportSQLiteDatabase database) {
            database.execSQL(XorDecoder.decode(new byte[] {}, ""));
            database.execSQL(XorDecoder.decode(new byte[] {}, ""));
            database.execSQL(XorDecoder.decode(new byte[] {}, ""));
        }

        // Notifies the registered callbacks.
        @Override
        protected void onCreate(final SupportSQLiteDatabase database) {
            // mCallbacks can be null, so it is checked first, and the list size is read once
            // before iterating.
            if (this.database.mCallbacks != null) {
                for (int size = this.database.mCallbacks.size(), i = 0; i < size; ++i) {
                    ((RoomDatabase.Callback) this.database.mCallbacks.get(i)).onCreate(database);
                }
            }
        }

        // Keeps the opened database, then notifies the registered callbacks.
        @Override
        public void onOpen(final SupportSQLiteDatabase database) {
            // The handle is stored and the invalidation tracker set up on it before any callback
            // runs, so a callback that queries or writes through this database finds it ready.
            this.database.mDatabase = database;
            this.database.internalInitInvalidationTracker(database);
            if (this.database.mCallbacks != null) {
                for (int size = this.database.mCallbacks.size(), i = 0; i < size; ++i) {
                    ((RoomDatabase.Callback) this.database.mCallbacks.get(i)).onOpen(database);
                }
            }
        }

        // Checks that each table read from the database matches the expected layout.
        @Override
        protected void validateMigration(final SupportSQLiteDatabase database) {
            // First expected table has four columns, and only the first is NOT NULL; it is the
            // sole primary-key column, at position 1.
            final HashMap<String, TableInfo.Column> columns = new HashMap<String, TableInfo.Column>(4);
            columns.put(XorDecoder.decode(new byte[] {}, ""), new TableInfo.Column(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""), true, 1));
            columns.put(XorDecoder.decode(new byte[] {}, ""), new TableInfo.Column(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""), false, 0));
            columns.put(XorDecoder.decode(new byte[] {}, ""), new TableInfo.Column(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""), false, 0));
            columns.put(XorDecoder.decode(new byte[] {}, ""), new TableInfo.Column(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""), false, 0));
            final HashSet<TableInfo.ForeignKey> foreignKeys = new HashSet<TableInfo.ForeignKey>(0);
            final HashSet<TableInfo.Index> indices = new HashSet<TableInfo.Index>(1);
            // One unique index over a single column.
            indices.add(new TableInfo.Index(XorDecoder.decode(new byte[] {}, ""), true, Arrays.asList(XorDecoder.decode(new byte[] {}, ""))));
            final TableInfo expectedTable = new TableInfo(XorDecoder.decode(new byte[] {}, ""), columns, foreignKeys, indices);
            // Reads the real columns, indices and foreign keys from the opened file, so equals
            // compares the whole layout and not just the column names.
            final TableInfo existingTable = TableInfo.read(database, XorDecoder.decode(new byte[] {}, ""));
            // A mismatch throws at once, with both the expected and the found layout in the
            // message, so later tables are not checked and the open fails.
            if (!expectedTable.equals(existingTable)) {
                throw new IllegalStateException(XorDecoder.decode(new byte[] {}, "") + expectedTable + XorDecoder.decode(new byte[] {}, "") + existingTable);
            }
            // Second table has eleven columns: one is the NOT NULL primary key, four others are
            // NOT NULL without being part of the key, and it has no indices or foreign keys.
            final HashMap<String, TableInfo.Column> secondColumns = new HashMap<String, TableInfo.Column>(11);
            secondColumns.put(XorDecoder.decode(new byte[] {}, ""), new TableInfo.Column(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""), true, 1));
            secondColumns.put(XorDecoder.decode(new byte[] {}, ""), new TableInfo.Column(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""), false, 0));
            secondColumns.put(XorDecoder.decode(new byte[] {}, ""), new TableInfo.Column(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""), false, 0));
            secondColumns.put(XorDecoder.decode(new byte[] {}, ""), new TableInfo.Column(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""), false, 0));
            secondColumns.put(XorDecoder.decode(new byte[] {}, ""), new TableInfo.Column(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""), false, 0));
            secondColumns.put(XorDecoder.decode(new byte[] {}, ""), new TableInfo.Column(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""), false, 0));
            secondColumns.put(XorDecoder.decode(new byte[] {}, ""), new TableInfo.Column(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""), false, 0));
            secondColumns.put(XorDecoder.decode(new byte[] {}, ""), new TableInfo.Column(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""), true, 0));
            secondColumns.put(XorDecoder.decode(new byte[] {}, ""), new TableInfo.Column(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""), true, 0));
            secondColumns.put(XorDecoder.decode(new byte[] {}, ""), new TableInfo.Column(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""), true, 0));
            secondColumns.put(XorDecoder.decode(new byte[] {}, ""), new TableInfo.Column(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""), true, 0));
            final HashSet<TableInfo.ForeignKey> secondForeignKeys = new HashSet<TableInfo.ForeignKey>(0);
            final HashSet<TableInfo.Index> secondIndices = new HashSet<TableInfo.Index>(0);
            final TableInfo expectedSecondTable = new TableInfo(XorDecoder.decode(new byte[] {}, ""), secondColumns, secondForeignKeys, secondIndices);
            final TableInfo existingSecondTable = TableInfo.read(database, XorDecoder.decode(new byte[] {}, ""));
            // Checked only after the first table matched, under the same throw-on-mismatch rule.
            if (!expectedSecondTable.equals(existingSecondTable)) {
                throw new IllegalStateException(XorDecoder.decode(new byte[] {}, "") + expectedSecondTable + XorDecoder.decode(new byte[] {}, "") + existingSecondTable);
            }
            // Third table has the same shape as the first: four columns, one NOT NULL primary key
            // and a unique single-column index.
            final HashMap<String, TableInfo.Column> thirdColumns = new HashMap<String, TableInfo.Column>(4);
            thirdColumns.put(XorDecoder.decode(new byte[] {}, ""), new TableInfo.Column(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""), true, 1));
            thirdColumns.put(XorDecoder.decode(new byte[] {}, ""), new TableInfo.Column(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""), false, 0));
            thirdColumns.put(XorDecoder.decode(new byte[] {}, ""), new TableInfo.Column(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""), false, 0));
            thirdColumns.put(XorDecoder.decode(new byte[] {}, ""), new TableInfo.Column(XorDecoder.decode(new byte[] {}, ""), XorDecoder.decode(new byte[] {}, ""), false, 0));
            final HashSet<TableInfo.ForeignKey> thirdForeignKeys = new HashSet<TableInfo.ForeignKey>(0);
            final HashSet<TableInfo.Index> thirdIndices = new HashSet<TableInfo.Index>(1);
            thirdIndices.add(new TableInfo.Index(XorDecoder.decode(new byte[] {}, ""), true, Arrays.asList(XorDecoder.decode(new byte[] {}, ""))));
            final TableInfo expectedThirdTable = new TableInfo(XorDecoder.decode(new byte[] {}, ""), thirdColumns, thirdForeignKeys, thirdIndices);
            final TableInfo existingThirdTable = TableInfo.read(database, XorDecoder.decode(new byte[] {}, ""));
            if (!expectedThirdTable.equals(existingThirdTable)) {
                throw new IllegalStateException(XorDecoder.decode(new byte[] {}, "") + expectedThirdTable + XorDecoder.decode(new byte[] {}, "") + existingThirdTable);
            }
        }
    }
}
