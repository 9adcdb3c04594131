/*
 * Implements CastDao on Room's runtime classes using three adapters built in the constructor: an
 * INSERT OR REPLACE, a DELETE by id and an UPDATE OR ABORT by id. The insert and update adapters
 * share bindCast, which fills the eight columns in table order. The update adapter also binds the
 * id again as its ninth, WHERE argument. Each write runs in its own transaction. The two reads
 * take a pooled query and build each row through readCast. Every method first calls
 * assertNotSuspendingTransaction.
 */
package me.galmevan.core.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import me.galmevan.core.database.model.Cast;

/**
 * CastDao over the cast table of AppDatabase, written the way Room's compiler writes a DAO
 * implementation (no annotation processor runs in this build).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CastDaoImpl implements CastDao {
    private final RoomDatabase __db;

    // Its statement must list the same eight columns, in the same order, that bindCast binds.
    private final EntityInsertionAdapter<Cast> __insertionAdapterOfCast;

    // Binds only the id, so the row is matched on id alone, whatever the other fields hold.
    private final EntityDeletionOrUpdateAdapter<Cast> __deletionAdapterOfCast;

    // Arguments 1 to 8 set every column, including id itself. Argument 9 is the id the row is
    // matched on. Both come from the same getId, so update never changes a row's id.
    private final EntityDeletionOrUpdateAdapter<Cast> __updateAdapterOfCast;

    public CastDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCast = new EntityInsertionAdapter<Cast>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `cast`(`id`,`cast_name`,`description`,`plan`,`creator_name`,`affiliation`,`subscribers_count`,`last_modified`) VALUES (?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Cast value) {
                bindCast(stmt, value);
            }
        };
        this.__deletionAdapterOfCast = new EntityDeletionOrUpdateAdapter<Cast>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `cast` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Cast value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getId());
                }
            }
        };
        this.__updateAdapterOfCast = new EntityDeletionOrUpdateAdapter<Cast>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation throw. The exception leaves update before
                // setTransactionSuccessful, so the transaction rolls back.
                return "UPDATE OR ABORT `cast` SET `id` = ?,`cast_name` = ?,`description` = ?,`plan` = ?,`creator_name` = ?,`affiliation` = ?,`subscribers_count` = ?,`last_modified` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Cast value) {
                bindCast(stmt, value);
                // The WHERE argument is bound after bindCast, at position 9, the last placeholder
                // of the query.
                if (value.getId() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getId());
                }
            }
        };
    }

    /**
     * Binds the eight columns in table order to arguments 1 to 8.
     */
    private static void bindCast(SupportSQLiteStatement stmt, Cast value) {
        if (value.getId() == null) {
            stmt.bindNull(1);
        } else {
            stmt.bindString(1, value.getId());
        }
        if (value.getName() == null) {
            stmt.bindNull(2);
        } else {
            stmt.bindString(2, value.getName());
        }
        if (value.getDescription() == null) {
            stmt.bindNull(3);
        } else {
            stmt.bindString(3, value.getDescription());
        }
        if (value.getPlan() == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindString(4, value.getPlan());
        }
        if (value.getCreatorName() == null) {
            stmt.bindNull(5);
        } else {
            stmt.bindString(5, value.getCreatorName());
        }
        // affiliation, the subscriber count and last_modified are primitives, so they are bound
        // directly with no null check.
        stmt.bindLong(6, value.getAffiliation());
        stmt.bindLong(7, value.getSubsCount());
        stmt.bindLong(8, value.getLastModified());
    }

    @Override
    public void insert(final Cast cast) {
        __db.assertNotSuspendingTransaction();
        // The insert commits only if setTransactionSuccessful runs; an exception rolls it back
        // through endTransaction.
        __db.beginTransaction();
        try {
            __insertionAdapterOfCast.insert(cast);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int update(final Cast cast) {
        __db.assertNotSuspendingTransaction();
        // _total collects the count that handle returns. With one entity it is 0 or 1, and 0 when
        // no row has the cast's id.
        int _total = 0;
        __db.beginTransaction();
        try {
            _total += __updateAdapterOfCast.handle(cast);
            __db.setTransactionSuccessful();
            // The return sits inside try after the success mark, so finally commits before the
            // count reaches the caller.
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int delete(final Cast cast) {
        __db.assertNotSuspendingTransaction();
        int _total = 0;
        __db.beginTransaction();
        try {
            // Gives 0 when no row has the cast's id, so deleting a cast that is not stored changes
            // nothing and raises nothing.
            _total += __deletionAdapterOfCast.handle(cast);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public Cast findById(final String id) {
        final String _sql = "SELECT * FROM `cast` WHERE id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null id binds NULL, which matches no row, so findById returns null.
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final Cast _result;
            // moveToFirst is false on an empty result, which gives null instead of a Cast. Only
            // the first row is read.
            if (_cursor.moveToFirst()) {
                _result = readCast(_cursor);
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
    public List<Cast> findAll() {
        final String _sql = "SELECT * FROM `cast`";
        // Zero argument slots, because the query has no placeholders.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // The list is sized from the cursor's row count. An empty table gives an empty list,
            // never null.
            final List<Cast> _result = new ArrayList<Cast>(_cursor.getCount());
            // The cursor starts before the first row, so moveToNext visits every row once, and
            // readCast reads the current one.
            while (_cursor.moveToNext()) {
                _result.add(readCast(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Builds a Cast from the cursor's current row.
     */
    private static Cast readCast(Cursor _cursor) {
        // Column indexes are looked up again for every row. They depend only on the cursor, so
        // they are the same each time. A missing column throws IllegalArgumentException.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "cast_name");
        final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
        final int _cursorIndexOfPlan = CursorUtil.getColumnIndexOrThrow(_cursor, "plan");
        final int _cursorIndexOfCreatorName = CursorUtil.getColumnIndexOrThrow(_cursor, "creator_name");
        final int _cursorIndexOfAffiliation = CursorUtil.getColumnIndexOrThrow(_cursor, "affiliation");
        final int _cursorIndexOfSubsCount = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribers_count");
        final int _cursorIndexOfLastModified = CursorUtil.getColumnIndexOrThrow(_cursor, "last_modified");
        // The argument order must match Cast's constructor: id, name, description, plan, creator
        // name, affiliation, subscriber count, last modified.
        return new Cast(
                _cursor.getString(_cursorIndexOfId),
                _cursor.getString(_cursorIndexOfName),
                _cursor.getString(_cursorIndexOfDescription),
                _cursor.getString(_cursorIndexOfPlan),
                _cursor.getString(_cursorIndexOfCreatorName),
                _cursor.getInt(_cursorIndexOfAffiliation),
                _cursor.getInt(_cursorIndexOfSubsCount),
                _cursor.getLong(_cursorIndexOfLastModified));
    }
}
