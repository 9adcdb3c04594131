/*
 * Implements AppDao on Room's runtime classes. The constructor builds one insertion adapter whose
 * INSERT OR REPLACE statement is bound from an App's getters. save runs that adapter inside its
 * own transaction. findById binds the id into a pooled query, reads one row column by column and
 * builds an App from it. Both methods call assertNotSuspendingTransaction before touching the
 * database. Column names and bind positions must match the app table's schema.
 */
package me.galmevan.core.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import me.galmevan.core.database.model.App;

/**
 * AppDao over the app table of AppDatabase, written the way Room's compiler writes a DAO
 * implementation (no annotation processor runs in this build).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDaoImpl implements AppDao {
    private final RoomDatabase __db;

    // Built once in the constructor and reused by every save.
    private final EntityInsertionAdapter<App> __insertionAdapterOfApp;

    public AppDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfApp = new EntityInsertionAdapter<App>(__db) {
            @Override
            public String createQuery() {
                // Argument positions 1 to 6 follow this column list, and bind below must keep the
                // same order. A row with an equal primary key is deleted and the new one inserted.
                return "INSERT OR REPLACE INTO `app`(`id`,`name`,`desc`,`is_configurable`,`configuration_url`,`last_modified`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, App value) {
                // Each nullable string goes through bindNull, because Android's bindString rejects
                // null.
                if (value.getAppId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getAppId());
                }
                if (value.getAppName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getAppName());
                }
                if (value.getDesc() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getDesc());
                }
                // SQLite has no boolean type, so the flag is stored as 1 or 0. findById reads any
                // non-zero value back as true.
                final int _tmp = value.isConfigurable() ? 1 : 0;
                stmt.bindLong(4, _tmp);
                if (value.getConfigUrl() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getConfigUrl());
                }
                // last_modified is a primitive long, so it is always bound and never null.
                stmt.bindLong(6, value.getLastModified());
            }
        };
    }

    @Override
    public void save(final App app) {
        __db.assertNotSuspendingTransaction();
        // The insert commits only if setTransactionSuccessful is reached. An exception from insert
        // skips that call, so endTransaction in finally rolls the row back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfApp.insert(app);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public App findById(final String id) {
        final String _sql = "SELECT * FROM app WHERE id = ?";
        // Takes a query object from Room's pool with one argument slot. release in the finally
        // block returns it, after the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null id binds NULL, and id = NULL matches no row in SQL, so the result is null.
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // Indexes are looked up by column name, so the table's column order does not matter
            // here. A missing column throws IllegalArgumentException.
            final int _cursorIndexOfAppId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfAppName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
            final int _cursorIndexOfIsConfigurable = CursorUtil.getColumnIndexOrThrow(_cursor, "is_configurable");
            final int _cursorIndexOfConfigUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "configuration_url");
            final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "last_modified");
            final App _result;
            // moveToFirst is false on an empty result, which gives null. Only the first row is
            // read.
            if (_cursor.moveToFirst()) {
                final String _tmpAppId = _cursor.getString(_cursorIndexOfAppId);
                final String _tmpAppName = _cursor.getString(_cursorIndexOfAppName);
                final String _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
                final boolean _tmpIsConfigurable = _cursor.getInt(_cursorIndexOfIsConfigurable) != 0;
                final String _tmpConfigUrl = _cursor.getString(_cursorIndexOfConfigUrl);
                final long _tmpLastModified = _cursor.getLong(_cursorIndexOfLastModified);
                _result = new App(_tmpAppId, _tmpAppName, _tmpDesc, _tmpIsConfigurable, _tmpConfigUrl, _tmpLastModified);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
