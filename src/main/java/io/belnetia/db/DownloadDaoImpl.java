package io.belnetia.db;

import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import c.c.j;
import app.crypto.XorDecoder;
import io.belnetia.db.model.DownloadRecord;

import java.util.ArrayList;
import java.util.List;

public class DownloadDaoImpl implements DownloadDao {
    
    final RoomDatabase database;
    private final EntityInsertionAdapter insertAdapter;
    private final EntityDeletionOrUpdateAdapter insertListAdapter;
    private final EntityDeletionOrUpdateAdapter deleteAdapter;
    
    public DownloadDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new RecordInsertAdapter(this, database);
        this.insertListAdapter = new RecordDeleteAdapter(this, database);
        this.deleteAdapter = new RecordUpdateAdapter(this, database);
    }
    
    @Override
    public void delete(DownloadRecord record) {
        database.b();
        try {
            insertAdapter.a(record);
            database.j();
        } finally {
            database.d();
        }
    }
    
    @Override
    public j<List<DownloadRecord>> observeSince(long timestamp) {
        XorDecoder.decode(new byte[]{}, "");
        String _sql = XorDecoder.decode(new byte[]{}, "");
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, timestamp);
        return j.a(new RecordQueryCallable(this, _statement));
    }
    
    @Override
    public void insertAll(List<DownloadRecord> records) {
        database.b();
        try {
            deleteAdapter.handleMultiple(records);
            database.j();
        } finally {
            database.d();
        }
    }
    
    @Override
    public void deleteAll(List<DownloadRecord> records) {
        database.b();
        try {
            insertListAdapter.handleMultiple(records);
            database.j();
        } finally {
            database.d();
        }
    }
    
    @Override
    public void insert(DownloadRecord record) {
        database.b();
        try {
            deleteAdapter.handle(record);
            database.j();
        } finally {
            database.d();
        }
    }
    
    @Override
    public List<DownloadRecord> getUntil(long timestamp) {
        XorDecoder.decode(new byte[]{}, "");
        String _sql = XorDecoder.decode(new byte[]{}, "");
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, timestamp);
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfThreadId = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfDlId = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfCommentId = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfCommentBody = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfPostId = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfCommitted = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfCommentScore = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final List<DownloadRecord> _result = new ArrayList<>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final DownloadRecord _item;
                _item = new DownloadRecord();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.id = _tmpId;
                final String _tmpThreadId;
                _tmpThreadId = _cursor.getString(_cursorIndexOfThreadId);
                _item.threadId = _tmpThreadId;
                final String _tmpDlId;
                _tmpDlId = _cursor.getString(_cursorIndexOfDlId);
                _item.dlId = _tmpDlId;
                final String _tmpCommentId;
                _tmpCommentId = _cursor.getString(_cursorIndexOfCommentId);
                _item.commentId = _tmpCommentId;
                final String _tmpCommentBody;
                _tmpCommentBody = _cursor.getString(_cursorIndexOfCommentBody);
                _item.commentBody = _tmpCommentBody;
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                _item.userId = _tmpUserId;
                final String _tmpPostId;
                _tmpPostId = _cursor.getString(_cursorIndexOfPostId);
                _item.postId = _tmpPostId;
                final long _tmpCreated;
                _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
                _item.created = _tmpCreated;
                final long _tmpCommitted;
                _tmpCommitted = _cursor.getLong(_cursorIndexOfCommitted);
                _item.committed = _tmpCommitted;
                final long _tmpCommentScore;
                _tmpCommentScore = _cursor.getLong(_cursorIndexOfCommentScore);
                _item.commentScore = _tmpCommentScore;
                final boolean _tmpTitle;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfTitle);
                _tmpTitle = _tmp != 0;
                _item.title = _tmpTitle;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b();
        }
    }
    
    @Override
    public DownloadRecord getById(int id) {
        DownloadRecord _result;
        XorDecoder.decode(new byte[]{}, "");
        String _sql = XorDecoder.decode(new byte[]{}, "");
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfThreadId = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfDlId = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfCommentId = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfCommentBody = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfPostId = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfCommitted = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfCommentScore = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{91, 0, 65, 107, 13, 86, 68, 15}, ""));
            if(_cursor.moveToFirst()) {
                _result = new DownloadRecord();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.id = _tmpId;
                final String _tmpThreadId;
                _tmpThreadId = _cursor.getString(_cursorIndexOfThreadId);
                _result.threadId = _tmpThreadId;
                final String _tmpDlId;
                _tmpDlId = _cursor.getString(_cursorIndexOfDlId);
                _result.dlId = _tmpDlId;
                final String _tmpCommentId;
                _tmpCommentId = _cursor.getString(_cursorIndexOfCommentId);
                _result.commentId = _tmpCommentId;
                final String _tmpCommentBody;
                _tmpCommentBody = _cursor.getString(_cursorIndexOfCommentBody);
                _result.commentBody = _tmpCommentBody;
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                _result.userId = _tmpUserId;
                final String _tmpPostId;
                _tmpPostId = _cursor.getString(_cursorIndexOfPostId);
                _result.postId = _tmpPostId;
                final long _tmpCreated;
                _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
                _result.created = _tmpCreated;
                final long _tmpCommitted;
                _tmpCommitted = _cursor.getLong(_cursorIndexOfCommitted);
                _result.committed = _tmpCommitted;
                final long _tmpCommentScore;
                _tmpCommentScore = _cursor.getLong(_cursorIndexOfCommentScore);
                _result.commentScore = _tmpCommentScore;
                final boolean _tmpTitle;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfTitle);
                _tmpTitle = _tmp != 0;
                _result.title = _tmpTitle;
            } else {
                _result = null;
            }
        } finally {
            _cursor.close();
            _statement.b();
        }
        return _result;
    }
    
    @Override
    public List<DownloadRecord> getSince(long timestamp) {
        XorDecoder.decode(new byte[]{}, "");
        String _sql = XorDecoder.decode(new byte[]{}, "");
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, timestamp);
        final Cursor _cursor = database.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfThreadId = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfDlId = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfCommentId = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfCommentBody = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfPostId = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfCreated = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfCommitted = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfCommentScore = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final int _cursorIndexOfTitle = _cursor.getColumnIndexOrThrow(XorDecoder.decode(new byte[]{}, ""));
            final List<DownloadRecord> _result = new ArrayList<>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final DownloadRecord _item;
                _item = new DownloadRecord();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.id = _tmpId;
                final String _tmpThreadId;
                _tmpThreadId = _cursor.getString(_cursorIndexOfThreadId);
                _item.threadId = _tmpThreadId;
                final String _tmpDlId;
                _tmpDlId = _cursor.getString(_cursorIndexOfDlId);
                _item.dlId = _tmpDlId;
                final String _tmpCommentId;
                _tmpCommentId = _cursor.getString(_cursorIndexOfCommentId);
                _item.commentId = _tmpCommentId;
                final String _tmpCommentBody;
                _tmpCommentBody = _cursor.getString(_cursorIndexOfCommentBody);
                _item.commentBody = _tmpCommentBody;
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                _item.userId = _tmpUserId;
                final String _tmpPostId;
                _tmpPostId = _cursor.getString(_cursorIndexOfPostId);
                _item.postId = _tmpPostId;
                final long _tmpCreated;
                _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
                _item.created = _tmpCreated;
                final long _tmpCommitted;
                _tmpCommitted = _cursor.getLong(_cursorIndexOfCommitted);
                _item.committed = _tmpCommitted;
                final long _tmpCommentScore;
                _tmpCommentScore = _cursor.getLong(_cursorIndexOfCommentScore);
                _item.commentScore = _tmpCommentScore;
                final boolean _tmpTitle;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfTitle);
                _tmpTitle = _tmp != 0;
                _item.title = _tmpTitle;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.b();
        }
    }
}
