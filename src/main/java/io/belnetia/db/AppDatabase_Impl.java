package io.belnetia.db;

import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;

import app.crypto.XorDecoder;

public class AppDatabase_Impl extends AppDatabase {
    private volatile PageDao _historyDao;

    private volatile RecordDao _pageDao;

    private volatile ThumbnailDao _favoriteSiteDao;

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""));
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new AppDatabaseOpenDelegate(this, 3), XorDecoder.decode(new byte[]{}, ""), XorDecoder.decode(new byte[]{}, ""));
        final SupportSQLiteOpenHelper.Configuration.Builder _builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        _builder.name(configuration.name);
        _builder.callback(_openCallback);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _builder.build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    public PageDao getHistoryDao() {
        if (_historyDao != null) {
            return _historyDao;
        } else {
            synchronized(this) {
                if(_historyDao == null) {
                    _historyDao = new RoomPageDao(this);
                }
                return _historyDao;
            }
        }
    }

    @Override
    public RecordDao getPageDao() {
        if (_pageDao != null) {
            return _pageDao;
        } else {
            synchronized(this) {
                if(_pageDao == null) {
                    _pageDao = new DownloadDaoImpl(this);
                }
                return _pageDao;
            }
        }
    }

    @Override
    public ThumbnailDao getFavoriteSiteDao() {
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
}
