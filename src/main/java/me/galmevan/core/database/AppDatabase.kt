/*
 * Room database type whose abstract getters hand out the app, cast and cast-subscriber DAOs.
 */
package me.galmevan.core.database

import androidx.room.RoomDatabase
import me.galmevan.core.database.dao.AppDao
import me.galmevan.core.database.dao.CastDao
import me.galmevan.core.database.dao.CastSubscriberDao

abstract class AppDatabase : RoomDatabase() {
    abstract val appDao: AppDao
    abstract val castDao: CastDao
    abstract val castSubscriberDao: CastSubscriberDao

}
