/*
 * Implements CastSubscriberDao on Room's runtime classes. One INSERT OR REPLACE adapter serves
 * both insert and replace. findById reads a single row back. deleteByCastId runs a shared prepared
 * DELETE bound to the cast id. Each write runs in its own transaction, and every method first
 * calls assertNotSuspendingTransaction.
 */
package me.galmevan.core.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import me.galmevan.core.database.model.CastSubscriber;

/**
 * CastSubscriberDao over the cast_subscriber table of AppDatabase, written the way Room's
 * compiler writes a DAO implementation (no annotation processor runs in this build).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CastSubscriberDaoImpl implements CastSubscriberDao {
    private final RoomDatabase __db;

    // Used by both insert and replace, so the two store a subscriber the same way: a row with the
    // same id is overwritten.
    private final EntityInsertionAdapter<CastSubscriber> __insertionAdapterOfCastSubscriber;

    // Reuses one compiled statement. acquire hands it out, and release must give it back, which
    // deleteByCastId does in finally.
    private final SharedSQLiteStatement __preparedStmtOfDeleteByCastId;

    public CastSubscriberDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCastSubscriber = new EntityInsertionAdapter<CastSubscriber>(__db) {
            @Override
            public String createQuery() {
                // Four columns, bound in this order by bind below.
                return "INSERT OR REPLACE INTO `cast_subscriber`(`id`,`cast_id`,`user_id`,`affiliation`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CastSubscriber value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
                if (value.getCastId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getCastId());
                }
                if (value.getUserId() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getUserId());
                }
                // affiliation is a primitive int, so it is bound directly.
                stmt.bindLong(4, value.getAffiliation());
            }
        };
        this.__preparedStmtOfDeleteByCastId = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM cast_subscriber WHERE cast_id = ?";
            }
        };
    }

    @Override
    public void insert(final CastSubscriber subscriber) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The row commits only if setTransactionSuccessful runs; an exception rolls it back in
            // finally.
            __insertionAdapterOfCastSubscriber.insert(subscriber);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void replace(final CastSubscriber subscriber) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The same adapter call as insert, so replace on a new id simply inserts a row.
            __insertionAdapterOfCastSubscriber.insert(subscriber);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public CastSubscriber findById(final String id) {
        final String _sql = "SELECT * FROM cast_subscriber WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null id binds NULL, which matches no row, giving null.
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfCastId = CursorUtil.getColumnIndexOrThrow(_cursor, "cast_id");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
            final int _cursorIndexOfAffiliation = CursorUtil.getColumnIndexOrThrow(_cursor, "affiliation");
            final CastSubscriber _result;
            // An empty result gives null. Only the first row is read.
            if (_cursor.moveToFirst()) {
                _result = new CastSubscriber(
                        _cursor.getString(_cursorIndexOfId),
                        _cursor.getString(_cursorIndexOfCastId),
                        _cursor.getString(_cursorIndexOfUserId),
                        _cursor.getInt(_cursorIndexOfAffiliation));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int deleteByCastId(final String castId) {
        __db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction begins and released after it ends, even
        // when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByCastId.acquire();
        int _argIndex = 1;
        // A null castId binds NULL. cast_id = NULL matches nothing, so 0 is returned.
        if (castId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, castId);
        }
        __db.beginTransaction();
        try {
            // executeUpdateDelete gives the number of rows removed, for example 3 for a cast with
            // three stored subscribers.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByCastId.release(_stmt);
        }
    }
}
