/*
 * Stores settings in the session user's local database and exposes them as Rx types that run on
 * the database helper's scheduler. Reads go through findSetting. Writes either insert a row only
 * when it is absent, save it outright, or update one field of the row for a key.
 */
package me.galmevan.core.database.repository.setting

import android.content.Context
import app.network.di.ApiService
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Scheduler
import me.galmevan.core.database.DatabaseHelperImpl
import me.galmevan.core.database.model.Setting
import me.galmevan.core.util.UserSessionManager
import java.util.concurrent.Executor

class SettingRepositoryImpl(
    context: Context,
    apiHelper : ApiService,
    private val session: UserSessionManager
) : SettingRepository {

    private val databaseHelper = DatabaseHelperImpl.create(context, session.getScopedString("USER_ID"))
    private val settingDao = databaseHelper.settingDao

    override fun observeSetting(key: String): Maybe<Setting> {
        // When findSetting returns null the Maybe completes empty, so a missing key gives
        // onComplete without a value instead of an error.
        return Maybe.fromCallable<Setting> { findSetting(key) }
            .subscribeOn(getScheduler())
    }

    override fun getScheduler(): Scheduler {
        return databaseHelper.scheduler
    }

    fun writeSetting(setting: Setting) {
        settingDao.insertIfAbsent(setting)
    }

    override fun findSetting(key: String): Setting? {
        return settingDao.findDefault(key)
    }

    override fun getExecutor(): Executor {
        return databaseHelper.queryExecutor
    }

    override fun upsertSetting(setting: Setting): Completable {
        // Nothing is written until the Completable is subscribed, and the write then runs on the
        // database scheduler.
        return Completable.fromAction { writeSetting(setting) }
            .subscribeOn(getScheduler())
    }

    override fun addSetting(setting: Setting) {
        settingDao.save(setting)
    }

    override fun saveSettingValue(key: String, field: String, value: Any?): Completable {
        return Completable.fromAction { settingDao.updateField(key, field, value) }
            .subscribeOn(getScheduler())
    }
}
