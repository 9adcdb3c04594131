/*
 * Provides the apps of the current team. It fetches them from the API, stores each app and a
 * matching User row in the database of the signed-in user, and looks apps up by id in that
 * database. The databases are opened in init from the scoped USER_ID, so an instance stays bound
 * to the user who was signed in when it was built. The app chosen with saveApp is kept only in
 * memory.
 */
package me.galmevan.core.database.repository.app

import android.content.Context

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.Callable
import java.util.concurrent.Executors

import app.network.di.ApiService
import timber.log.Timber
import me.galmevan.core.database.AppDatabase
import me.galmevan.core.database.AppDatabaseHolder.DatabaseBuilder
import me.galmevan.core.database.DaoProvider
import me.galmevan.core.database.DatabaseHelperImpl
import me.galmevan.core.database.dao.AppDao
import me.galmevan.core.database.dao.UserDao
import me.galmevan.core.database.mapper.ModelMapper
import me.galmevan.core.database.model.App
import me.galmevan.core.network.model.response.ListDataResponse
import me.galmevan.core.util.UserSessionManager

class AppRepositoryImpl(private val context: Context, private val apiService: ApiService, private val preferences: UserSessionManager) : AppRepository {

  private val appDatabase: AppDatabase
  private val databaseHelper: DaoProvider
  private val userDao: UserDao
  private val appDao: AppDao

  /**
   * Null until saveApp is called. It is not persisted, so a new instance starts without a current
   * app.
   */
  private var currentApp: App? = null

  init {
    // Both the Room database and the DAO provider are opened for the same scoped user id.
    appDatabase = DatabaseBuilder.create(context, preferences.getScopedString("USER_ID")).build()
    databaseHelper = DatabaseHelperImpl.create(context, preferences.getScopedString("USER_ID"))
    databaseHelper.conversationListDao
    databaseHelper.castDao
    userDao = databaseHelper.userDao
    appDao = appDatabase.appDao
  }

  override fun getCurrentApp(): App? {
    return currentApp
  }

  override fun getAllApps(): Single<List<App>> {
    // Each fetched app is stored together with a matching user entry
    return apiService.fetchApps(preferences.getScopedString("TEAM_ID"))
            .subscribeOn(Schedulers.io())
            .map(AppListExtractor::extractList)
            .flattenAsObservable(ListPassthrough::passThrough)
            .map { app ->
              appDao.save(app)
              val user = ModelMapper.mapAppToUser(app)
              userDao.upsertUser(user)
              return@map app
            }
            .toList()
  }

  override fun saveApp(app: App) {
    currentApp = app
  }

  /**
   * Blocks the caller until the lookup finishes on a new single-thread executor. shutdown() after
   * submit still lets the queued lookup run. Any exception is logged and turned into null.
   */
  override fun findAppById(id: String?): App? {
    return try {
      // The lookup runs on a separate thread and is awaited here
      val callable: Callable<App?> = Callable {
        appDao.findById(id)
      }
      val executor = Executors.newSingleThreadExecutor()
      val appFuture = executor.submit(callable)
      executor.shutdown()
      appFuture.get()
    } catch (e: Exception) {
      Timber.e(e)
      null
    }
  }

  /**
   * Takes the data list out of the response for use as a method reference in getAllApps.
   */
  private object AppListExtractor {
    fun extractList(response: ListDataResponse<App>): List<App>? = response.data
  }

  /**
   * Identity function that lets flattenAsObservable iterate the extracted list.
   */
  private object ListPassthrough {
    fun passThrough(list: List<App>?): List<App>? = list
  }
}
