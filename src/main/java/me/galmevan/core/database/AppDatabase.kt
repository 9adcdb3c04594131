package me.galmevan.core.database

import b.t.f_2
import me.galmevan.core.database.dao.AppDao
import me.galmevan.core.database.dao.CastDao
import me.galmevan.core.database.dao.CastSubscriberDao

/**
 * Abstract DAO accessors; the concrete database supplies their implementations.
 */
abstract class AppDatabase : f_2() {
    abstract fun appDao(): AppDao
    abstract fun castDao(): CastDao
    abstract fun castSubscriberDao(): CastSubscriberDao

}
