package me.galmevan.core.database;

import java.util.HashMap;
import java.util.HashSet;

import me.galmevan.core.database.dao.AppDao;
import me.galmevan.core.database.dao.AppDaoImpl;
import me.galmevan.core.database.dao.CastDao;
import me.galmevan.core.database.dao.CastDaoImpl;
import me.galmevan.core.database.dao.CastSubscriberDao;
import me.galmevan.core.database.dao.CastSubscriberDaoImpl;

/**
 * Each DAO is created lazily, at most once per database instance, and then reused.
 */
public final class AppDatabase_Impl extends AppDatabase {
    private volatile AppDao _appDao;
    private volatile CastDao _castDao;
    private volatile CastSubscriberDao _castSubscriberDao;

    @Override
    public AppDao getAppDao() {
        // Double-checked locking: the unlocked read keeps later calls lock-free, the second check
        // under the lock stops two threads from both creating a DAO, and volatile makes the stored
        // instance visible to other threads fully built. The other two getters follow the same
        // rule.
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

    @Override
    protected b.u.a.c_2 a(b.t.a_2 config) {
        // The hash string written into room_master_table also appears as the first trailing
        // argument of this constructor; change both together.
        b.t.h_2 _openCallback = new b.t.h_2(config, new b.t.h_2.a_2(3) {
            @Override
            public void a(b.u.a.b_2 _db) {
                // IF NOT EXISTS leaves tables that already exist unchanged. None of these tables
                // declare foreign keys or indices, matching the empty sets checked in e().
                _db.b("CREATE TABLE IF NOT EXISTS `cast` (`id` TEXT NOT NULL, `cast_name` TEXT NOT NULL, `description` TEXT NOT NULL, `plan` TEXT NOT NULL, `creator_name` TEXT NOT NULL, `affiliation` INTEGER NOT NULL, `subscribers_count` INTEGER NOT NULL, `last_modified` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.b("CREATE TABLE IF NOT EXISTS `cast_subscriber` (`id` TEXT NOT NULL, `cast_id` TEXT NOT NULL, `user_id` TEXT NOT NULL, `affiliation` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.b("CREATE TABLE IF NOT EXISTS `app` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `desc` TEXT NOT NULL, `is_configurable` INTEGER NOT NULL, `configuration_url` TEXT NOT NULL, `last_modified` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // INSERT OR REPLACE with the fixed id keeps exactly one identity row.
                _db.b("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.b("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"30a8a5c7a8bcadc726f42aa748ec22c3\")");
            }

            @Override
            public void b(b.u.a.b_2 _db) {
                // Only the three data tables are dropped; room_master_table is left in place.
                _db.b("DROP TABLE IF EXISTS `cast`");
                _db.b("DROP TABLE IF EXISTS `cast_subscriber`");
                _db.b("DROP TABLE IF EXISTS `app`");
            }

            @Override
            protected void c(b.u.a.b_2 _db) {
                // g may be null; its entries are called in list order.
                if (AppDatabase_Impl.this.g != null) {
                    int _size = AppDatabase_Impl.this.g.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        ((b.t.f_2.b_2)AppDatabase_Impl.this.g.get(_i)).a(_db);
                    }
                }

            }

            @Override
            public void d(b.u.a.b_2 _db) {
                // Field a is already set when a(_db) and the callbacks in g run.
                AppDatabase_Impl.this.a = _db;
                AppDatabase_Impl.this.a(_db);
                if (AppDatabase_Impl.this.g != null) {
                    int _size = AppDatabase_Impl.this.g.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        ((b.t.f_2.b_2)AppDatabase_Impl.this.g.get(_i)).b(_db);
                    }
                }

            }

            @Override
            protected void e(b.u.a.b_2 _db) {
                // Expected schema per table: every column uses true, matching NOT NULL, and the
                // last argument is 1 only for id, the PRIMARY KEY column. The map capacity equals
                // the column count.
                HashMap<String, b.t.l.b_2.a_2> _columnsCast = new HashMap<>(8);
                _columnsCast.put("id", new b.t.l.b_2.a_2("id", "TEXT", true, 1));
                _columnsCast.put("cast_name", new b.t.l.b_2.a_2("cast_name", "TEXT", true, 0));
                _columnsCast.put("description", new b.t.l.b_2.a_2("description", "TEXT", true, 0));
                _columnsCast.put("plan", new b.t.l.b_2.a_2("plan", "TEXT", true, 0));
                _columnsCast.put("creator_name", new b.t.l.b_2.a_2("creator_name", "TEXT", true, 0));
                _columnsCast.put("affiliation", new b.t.l.b_2.a_2("affiliation", "INTEGER", true, 0));
                _columnsCast.put("subscribers_count", new b.t.l.b_2.a_2("subscribers_count", "INTEGER", true, 0));
                _columnsCast.put("last_modified", new b.t.l.b_2.a_2("last_modified", "INTEGER", true, 0));
                HashSet<b.t.l.b_2.b_3> _foreignKeysCast = new HashSet<>(0);
                HashSet<b.t.l.b_2.d_2> _indicesCast = new HashSet<>(0);
                b.t.l.b_2 _infoCast = new b.t.l.b_2("cast", _columnsCast, _foreignKeysCast, _indicesCast);
                // Tables are checked in the order cast, cast_subscriber, app; the first mismatch
                // throws with both the expected and the found schema, and later tables go
                // unchecked.
                b.t.l.b_2 _existingCast = b.t.l.b_2.a(_db, "cast");
                if (!_infoCast.equals(_existingCast)) {
                    throw new IllegalStateException("Migration didn't properly handle cast(me.galmevan.core.database.model.Cast).\n Expected:\n" + _infoCast + "\n" + " Found:\n" + _existingCast);
                } else {
                    HashMap<String, b.t.l.b_2.a_2> _columnsCastSubscriber = new HashMap<>(4);
                    _columnsCastSubscriber.put("id", new b.t.l.b_2.a_2("id", "TEXT", true, 1));
                    _columnsCastSubscriber.put("cast_id", new b.t.l.b_2.a_2("cast_id", "TEXT", true, 0));
                    _columnsCastSubscriber.put("user_id", new b.t.l.b_2.a_2("user_id", "TEXT", true, 0));
                    _columnsCastSubscriber.put("affiliation", new b.t.l.b_2.a_2("affiliation", "INTEGER", true, 0));
                    HashSet<b.t.l.b_2.b_3> _foreignKeysCastSubscriber = new HashSet<>(0);
                    HashSet<b.t.l.b_2.d_2> _indicesCastSubscriber = new HashSet<>(0);
                    b.t.l.b_2 _infoCastSubscriber = new b.t.l.b_2("cast_subscriber", _columnsCastSubscriber, _foreignKeysCastSubscriber, _indicesCastSubscriber);
                    b.t.l.b_2 _existingCastSubscriber = b.t.l.b_2.a(_db, "cast_subscriber");
                    if (!_infoCastSubscriber.equals(_existingCastSubscriber)) {
                        throw new IllegalStateException("Migration didn't properly handle cast_subscriber(me.galmevan.core.database.model.CastSubscriber).\n Expected:\n" + _infoCastSubscriber + "\n" + " Found:\n" + _existingCastSubscriber);
                    } else {
                        // A column added to the CREATE statement for app must also be added here,
                        // or this comparison fails.
                        HashMap<String, b.t.l.b_2.a_2> _columnsApp = new HashMap<>(6);
                        _columnsApp.put("id", new b.t.l.b_2.a_2("id", "TEXT", true, 1));
                        _columnsApp.put("name", new b.t.l.b_2.a_2("name", "TEXT", true, 0));
                        _columnsApp.put("desc", new b.t.l.b_2.a_2("desc", "TEXT", true, 0));
                        _columnsApp.put("is_configurable", new b.t.l.b_2.a_2("is_configurable", "INTEGER", true, 0));
                        _columnsApp.put("configuration_url", new b.t.l.b_2.a_2("configuration_url", "TEXT", true, 0));
                        _columnsApp.put("last_modified", new b.t.l.b_2.a_2("last_modified", "INTEGER", true, 0));
                        HashSet<b.t.l.b_2.b_3> _foreignKeysApp = new HashSet<>(0);
                        HashSet<b.t.l.b_2.d_2> _indicesApp = new HashSet<>(0);
                        b.t.l.b_2 _infoApp = new b.t.l.b_2("app", _columnsApp, _foreignKeysApp, _indicesApp);
                        b.t.l.b_2 _existingApp = b.t.l.b_2.a(_db, "app");
                        if (!_infoApp.equals(_existingApp)) {
                            throw new IllegalStateException("Migration didn't properly handle app(me.galmevan.core.database.model.App).\n Expected:\n" + _infoApp + "\n" + " Found:\n" + _existingApp);
                        }
                    }
                }
            }
        }, "30a8a5c7a8bcadc726f42aa748ec22c3", "a9c966ec43d99f6d52cab4f8cd059487");
        b.u.a.c_2.b_2.a_2 _sqliteConfigBuilder = b.u.a.c_2.b_2.a(config.b);
        _sqliteConfigBuilder.a(config.c);
        _sqliteConfigBuilder.a(_openCallback);
        b.u.a.c_2.b_2 _sqliteConfig = _sqliteConfigBuilder.a();
        return config.a.a(_sqliteConfig);
    }

    @Override
    protected b.t.d_2 c() {
        // These names must stay in step with the tables created in the open callback.
        return new b.t.d_2(this, "cast", "cast_subscriber", "app");
    }
}
