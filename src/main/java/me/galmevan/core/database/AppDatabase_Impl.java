/*
 * Implements the Room database for three tables: cast, cast_subscriber and app. Each table has a
 * NOT NULL TEXT id as its primary key. One DAO of each kind is created lazily per database object
 * and then reused. createOpenHelper wires in a callback that creates, drops, validates and opens
 * the schema at version 3, and it forwards create and open events to the registered callbacks.
 * clearAllTables empties the three tables in one transaction, and the invalidation tracker watches
 * the same three names.
 */
package me.galmevan.core.database;

import java.util.HashMap;
import java.util.HashSet;

import me.galmevan.core.database.dao.AppDao;
import me.galmevan.core.database.dao.AppDaoImpl;
import me.galmevan.core.database.dao.CastDao;
import me.galmevan.core.database.dao.CastDaoImpl;
import me.galmevan.core.database.dao.CastSubscriberDao;
import me.galmevan.core.database.dao.CastSubscriberDaoImpl;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Each field is set at most once, under the instance lock. Because it is volatile, a thread
     * that reads a non-null reference outside the lock sees the fully built DAO.
     */
    private volatile AppDao _appDao;
    private volatile CastDao _castDao;
    private volatile CastSubscriberDao _castSubscriberDao;

    /**
     * Uses double-checked locking. The first read avoids the lock once the DAO exists. The second
     * null check inside synchronized stops two threads that both saw null from each building an
     * AppDaoImpl.
     */
    @Override
    public AppDao getAppDao() {
        if (this._appDao != null) {
            return this._appDao;
        } else {
            synchronized(this) {
                if (this._appDao == null) {
                    this._appDao = new AppDaoImpl(this);
                }

                return this._appDao;
            }
        }
    }

    /**
     * Follows the same pattern as getAppDao and locks on this, so the three getters share one lock
     * and return one CastDaoImpl per instance.
     */
    @Override
    public CastDao getCastDao() {
        if (this._castDao != null) {
            return this._castDao;
        } else {
            synchronized(this) {
                if (this._castDao == null) {
                    this._castDao = new CastDaoImpl(this);
                }

                return this._castDao;
            }
        }
    }

    /**
     * The first caller creates the CastSubscriberDaoImpl, and every later caller receives that
     * same object.
     */
    @Override
    public CastSubscriberDao getCastSubscriberDao() {
        if (this._castSubscriberDao != null) {
            return this._castSubscriberDao;
        } else {
            synchronized(this) {
                if (this._castSubscriberDao == null) {
                    this._castSubscriberDao = new CastSubscriberDaoImpl(this);
                }

                return this._castSubscriberDao;
            }
        }
    }

    /**
     * Builds the helper through which the database file is opened. The schema work happens in the
     * callback below when the helper opens the file.
     */
    @Override
    protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration config) {
        // The argument 3 is the schema version. The first hash passed after the delegate must
        // equal the one inserted in createAllTables, because the opener compares the stored hash
        // with it. The second hash is a legacy value that is also accepted.
        androidx.room.RoomOpenHelper _openCallback = new androidx.room.RoomOpenHelper(config, new androidx.room.RoomOpenHelper.Delegate(3) {
            // Creates the three tables and the hash table for a new file. The column lists here
            // must stay identical to those rebuilt in validateMigration.
            @Override
            public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // IF NOT EXISTS leaves tables that already exist unchanged. None of these tables
                // declare foreign keys or indices, matching the empty sets checked in validateMigration().
                _db.execSQL("CREATE TABLE IF NOT EXISTS `cast` (`id` TEXT NOT NULL, `cast_name` TEXT NOT NULL, `description` TEXT NOT NULL, `plan` TEXT NOT NULL, `creator_name` TEXT NOT NULL, `affiliation` INTEGER NOT NULL, `subscribers_count` INTEGER NOT NULL, `last_modified` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // cast_id and user_id are plain TEXT columns with no foreign key to cast, so
                // deleting a cast leaves its subscriber rows in place.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `cast_subscriber` (`id` TEXT NOT NULL, `cast_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `affiliation` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `app` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `desc` TEXT NOT NULL, `is_configurable` INTEGER NOT NULL, `configuration_url` TEXT NOT NULL, `last_modified` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // Because id is the INTEGER PRIMARY KEY, the INSERT OR REPLACE below overwrites
                // the one row at its fixed id rather than adding a second row.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"30a8a5c7a8bcadc726f42aa748ec22c3\")");
            }

            // Drops only the three entity tables, so room_master_table and its hash remain. IF
            // EXISTS turns the drop of an absent table into a no-op.
            @Override
            public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `cast`");
                _db.execSQL("DROP TABLE IF EXISTS `cast_subscriber`");
                _db.execSQL("DROP TABLE IF EXISTS `app`");
            }

            @Override
            protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // mCallbacks may be null; its entries are called in list order.
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    // The size is read once, so a callback added to the list during the loop is
                    // not called in this pass.
                    int _size = AppDatabase_Impl.this.mCallbacks.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        ((androidx.room.RoomDatabase.Callback)AppDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }

            }

            @Override
            public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                // Field mDatabase is already set when internalInitInvalidationTracker(_db) and the callbacks in mCallbacks run.
                AppDatabase_Impl.this.mDatabase = _db;
                // Tracking is set up on this handle before the loop below, so each callback's
                // onOpen sees it already initialised.
                AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (AppDatabase_Impl.this.mCallbacks != null) {
                    int _size = AppDatabase_Impl.this.mCallbacks.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        ((androidx.room.RoomDatabase.Callback)AppDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }

            }

            // Checks cast, then cast_subscriber, then app, by comparing a rebuilt TableInfo with
            // what TableInfo.read finds in the file. The first mismatch throws
            // IllegalStateException with the expected and found descriptions, and any later tables
            // are not checked.
            @Override
            protected void validateMigration(androidx.sqlite.db.SupportSQLiteDatabase _db) {
                HashMap<String, androidx.room.util.TableInfo.Column> _columnsCast = new HashMap<>(8);
                // The Column arguments are the name, the type affinity, the NOT NULL flag and the
                // primary-key position. Position 1 marks id as the only key column, and 0 marks a
                // column outside the key.
                _columnsCast.put("id", new androidx.room.util.TableInfo.Column("id", "TEXT", true, 1));
                _columnsCast.put("cast_name", new androidx.room.util.TableInfo.Column("cast_name", "TEXT", true, 0));
                _columnsCast.put("description", new androidx.room.util.TableInfo.Column("description", "TEXT", true, 0));
                _columnsCast.put("plan", new androidx.room.util.TableInfo.Column("plan", "TEXT", true, 0));
                _columnsCast.put("creator_name", new androidx.room.util.TableInfo.Column("creator_name", "TEXT", true, 0));
                _columnsCast.put("affiliation", new androidx.room.util.TableInfo.Column("affiliation", "INTEGER", true, 0));
                _columnsCast.put("subscribers_count", new androidx.room.util.TableInfo.Column("subscribers_count", "INTEGER", true, 0));
                _columnsCast.put("last_modified", new androidx.room.util.TableInfo.Column("last_modified", "INTEGER", true, 0));
                // Both sets stay empty, so an index or foreign key found in the file makes the
                // comparison fail.
                HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysCast = new HashSet<>(0);
                HashSet<androidx.room.util.TableInfo.Index> _indicesCast = new HashSet<>(0);
                androidx.room.util.TableInfo _infoCast = new androidx.room.util.TableInfo("cast", _columnsCast, _foreignKeysCast, _indicesCast);
                androidx.room.util.TableInfo _existingCast = androidx.room.util.TableInfo.read(_db, "cast");
                // TableInfo equality compares the table name, columns, foreign keys and indices.
                // An added, missing, renamed or retyped column therefore fails here.
                if (!_infoCast.equals(_existingCast)) {
                    throw new IllegalStateException("Migration didn't properly handle cast(me.galmevan.core.database.model.Cast).\n Expected:\n" + _infoCast + "\n" + " Found:\n" + _existingCast);
                } else {
                    HashMap<String, androidx.room.util.TableInfo.Column> _columnsCastSubscriber = new HashMap<>(4);
                    _columnsCastSubscriber.put("id", new androidx.room.util.TableInfo.Column("id", "TEXT", true, 1));
                    _columnsCastSubscriber.put("cast_id", new androidx.room.util.TableInfo.Column("cast_id", "TEXT", true, 0));
                    _columnsCastSubscriber.put("user_id", new androidx.room.util.TableInfo.Column("user_id", "TEXT", true, 0));
                    _columnsCastSubscriber.put("affiliation", new androidx.room.util.TableInfo.Column("affiliation", "INTEGER", true, 0));
                    HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysCastSubscriber = new HashSet<>(0);
                    HashSet<androidx.room.util.TableInfo.Index> _indicesCastSubscriber = new HashSet<>(0);
                    androidx.room.util.TableInfo _infoCastSubscriber = new androidx.room.util.TableInfo("cast_subscriber", _columnsCastSubscriber, _foreignKeysCastSubscriber, _indicesCastSubscriber);
                    androidx.room.util.TableInfo _existingCastSubscriber = androidx.room.util.TableInfo.read(_db, "cast_subscriber");
                    if (!_infoCastSubscriber.equals(_existingCastSubscriber)) {
                        throw new IllegalStateException("Migration didn't properly handle cast_subscriber(me.galmevan.core.database.model.CastSubscriber).\n Expected:\n" + _infoCastSubscriber + "\n" + " Found:\n" + _existingCastSubscriber);
                    } else {
                        // This point is reached only after both earlier tables matched. The map is
                        // keyed by column name, so the order of the puts does not matter.
                        HashMap<String, androidx.room.util.TableInfo.Column> _columnsApp = new HashMap<>(6);
                        _columnsApp.put("id", new androidx.room.util.TableInfo.Column("id", "TEXT", true, 1));
                        _columnsApp.put("name", new androidx.room.util.TableInfo.Column("name", "TEXT", true, 0));
                        _columnsApp.put("desc", new androidx.room.util.TableInfo.Column("desc", "TEXT", true, 0));
                        _columnsApp.put("is_configurable", new androidx.room.util.TableInfo.Column("is_configurable", "INTEGER", true, 0));
                        _columnsApp.put("configuration_url", new androidx.room.util.TableInfo.Column("configuration_url", "TEXT", true, 0));
                        _columnsApp.put("last_modified", new androidx.room.util.TableInfo.Column("last_modified", "INTEGER", true, 0));
                        HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysApp = new HashSet<>(0);
                        HashSet<androidx.room.util.TableInfo.Index> _indicesApp = new HashSet<>(0);
                        androidx.room.util.TableInfo _infoApp = new androidx.room.util.TableInfo("app", _columnsApp, _foreignKeysApp, _indicesApp);
                        androidx.room.util.TableInfo _existingApp = androidx.room.util.TableInfo.read(_db, "app");
                        if (!_infoApp.equals(_existingApp)) {
                            throw new IllegalStateException("Migration didn't properly handle app(me.galmevan.core.database.model.App).\n Expected:\n" + _infoApp + "\n" + " Found:\n" + _existingApp);
                        }
                    }
                }
            }
        }, "30a8a5c7a8bcadc726f42aa748ec22c3", "a9c966ec43d99f6d52cab4f8cd059487");
        // The SQLite configuration takes its context and file name from config and sends open
        // events to the callback above. The factory in config chooses the concrete helper.
        androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(config.context);
        _sqliteConfigBuilder.name(config.name);
        _sqliteConfigBuilder.callback(_openCallback);
        androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    /**
     * Deletes every row of the three tables in one transaction and keeps the schema; then the WAL
     * is checkpointed and, outside a transaction, the file is vacuumed.
     */
    @Override
    public void clearAllTables() {
        // Rejects calls on the main thread unless the database was configured to allow them.
        super.assertNotMainThread();
        final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `cast`");
            _db.execSQL("DELETE FROM `cast_subscriber`");
            _db.execSQL("DELETE FROM `app`");
            // If any DELETE throws, this call is skipped, and endTransaction rolls back all three
            // deletes.
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction, so it is skipped while an enclosing
            // transaction is still open on this connection.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected androidx.room.InvalidationTracker createInvalidationTracker() {
        // These are the names the tracker watches. A new table must be added here as well as in
        // the create, drop, clear and validate steps.
        return new androidx.room.InvalidationTracker(this, "cast", "cast_subscriber", "app");
    }
}
