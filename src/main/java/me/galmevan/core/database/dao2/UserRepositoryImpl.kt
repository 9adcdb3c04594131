/*
 * Keeps the signed-in user's profile in a local database and in memory, and tells registered
 * listeners when the user table changes. observeUser fetches a profile from the API on the io
 * scheduler, maps it and restores its name, then stores it through update on the database
 * scheduler. update, insert and changeUser apply the same name and title rewrite before writing.
 * Listeners are kept in a lazily created concurrent map, and onChange notifies each one after
 * addListener has registered this object with the DAO as its observer.
 */
package me.galmevan.core.database.dao2

import android.content.Context
import android.database.DatabaseUtils
import android.text.TextUtils
import app.network.di.ApiService
import com.j256.ormlite.dao.Dao
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.Scheduler
import io.reactivex.Single
import java.sql.SQLException
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.ConcurrentHashMap
import me.galmevan.core.database.DaoProvider
import me.galmevan.core.database.DatabaseHelperImpl
import me.galmevan.core.database.dao.UserDao as UserEntityDao
import me.galmevan.core.database.mapper.ModelMapper
import me.galmevan.core.database.model.User
import me.galmevan.core.network.model.response.UserResponse
import me.galmevan.core.util.UserSessionManager

class UserRepositoryImpl(context: Context,
                                  private val apiHelper: ApiService,
                                  private val prefs: UserSessionManager): UserDao,
        Dao.DaoObserver {

    /**
     * Held only in memory: set by save, cleared by refresh, read by getCurrentUser, and null until
     * save is first called.
     */
    private var currentUser: User? = null
    private val databaseHelper: DaoProvider
    private val userDao: UserEntityDao
    /**
     * Used as a set of listeners, with PRESENT as the value for every key; it stays null until the
     * first addListener, so every reader checks for null first.
     */
    private var observers: MutableMap<UserChangeListener, Any>? = null


    interface UserChangeListener {
        fun onUserChanged()
    }

    init {
        // USER_ID is read only once here, so this instance keeps this helper and its DAO even if
        // the session's user changes later.
        databaseHelper = DatabaseHelperImpl.create(context, prefs.getScopedString("USER_ID"))
        userDao = databaseHelper.getUserDao()
    }

    /**
     * Emits the mapped user only after update has rewritten and stored it, so subscribers see the
     * same changed name and title that were written; an API error skips the map and goes straight
     * to the subscriber.
     */
    override fun observeUser(userId: String): Single<User> =
        apiHelper.getUserProfile(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(getScheduler())
                .map(Function { response: UserResponse ->
                    val user: User = ModelMapper.mapUser(response)
                    // sqlEscapeString wraps the text in single quotes and doubles any inner quote.
                    // After the outer quotes are stripped and inner quotes undoubled, O'Neil is stored as O'Neil.
                    val string = DatabaseUtils.sqlEscapeString(user.name)
                    // drop the surrounding quotes added by sqlEscapeString
                    user.name = string.substring(1, string.length - 1).replace("''", "'")
                    update(user)
                    user
                })

    /**
     * Builds the own-profile user from session prefs, stores it through insert on the database
     * scheduler, and emits 0 once the insert returns.
     */
    override fun observeUserCount(): Single<Int> =
            Single.fromCallable(Callable {
                val user = User(prefs.getScopedString("USER_ID"), prefs.getScopedString("USER_NAME"),
                        prefs.getScopedLong("LAST_MODIFIED"), prefs.getScopedString("PROFESSIONAL_TITLE_POSITION"),
                        prefs.getScopedString("PROFESSIONAL_TITLE_TEAM"))

                user.email = prefs.getScopedString("EMAIL_ADDRESS")
                user.isOwnProfile = true
                insert(user)
                0

            })
                    .subscribeOn(getScheduler())

    override fun getScheduler(): Scheduler = databaseHelper.getScheduler()

    override fun getExecutor(): Executor = databaseHelper.getQueryExecutor()

    override fun update(user: User) {
        // a name starting with "Pasien" is replaced by the title for verified users or admins
        if (user.name.orEmpty().length >= 6 && user.name.orEmpty().substring(0, 6).trim() == "Pasien") {
            // Example: the name "Pasien 12" with the title "Dr" becomes name "Dr" and title
            // "Pasien" for a verified user or an admin; otherwise the name stays and only the
            // title becomes "Pasien". A name shorter than six characters never matches.
            if (prefs.getScopedBoolean("IS_VERIFIED") || prefs.getScopedString("TEAM_ROLE") == "admin") {
                user.name = user.title ?: "-"
            }
            user.title = "Pasien"
        }
        timber.log.Timber.e("USER: $user")
        // Writes through upsertUser, while insert goes through addUserIfMissing and changeUser
        // goes through the DAO's changeUser.
        userDao.upsertUser(user)
    }

    override fun save(user: User?) {
        currentUser = user
    }

    override fun getCurrentUserId(): Long = userDao.countBlocked()

    override fun getCurrentUser(): User? = currentUser

    /**
     * Reads the session user's row and overlays title and company from prefs; a SQLException is
     * printed and gives back an empty User().
     */
    override fun getCachedUser(): User? {
        return try {
            val authenticatedUser = findUser(prefs.getScopedString("USER_ID"))

            authenticatedUser?.title = prefs.getScopedString("PROFESSIONAL_TITLE_POSITION")

            authenticatedUser?.company = prefs.getScopedString("PROFESSIONAL_TITLE_TEAM")

            authenticatedUser!!
        } catch (e: SQLException) {
            e.printStackTrace()
            User()
        }
    }

    /**
     * Runs as the DAO observer registered in addListener; ConcurrentHashMap keys can be iterated
     * while other threads add or remove listeners without a ConcurrentModificationException.
     */
    override fun onChange() {
        if (observers != null) {
            for (l in observers!!.keys) {
                l.onUserChanged()
            }
        }
    }

    /**
     * Writes the own-profile row built from session prefs through createOrUpdate; title and
     * summary are set only when their prefs are non-empty, and the Pasien name rule used by update
     * and insert is not applied here.
     */
    override fun clearUsers() {
        val data = User(prefs.getScopedString("USER_ID"), prefs.getScopedString("USER_NAME"),
                prefs.getScopedLong("LAST_MODIFIED"))

        if (!TextUtils.isEmpty(prefs.getScopedString("PROFESSIONAL_TITLE_POSITION"))) {
            data.title = prefs.getScopedString("PROFESSIONAL_TITLE_POSITION")
        }

        if (!TextUtils.isEmpty(prefs.getScopedString("SUMMARY"))) {
            data.summary = prefs.getScopedString("SUMMARY")
        }

        data.isOwnProfile = true

        userDao.createOrUpdate(data)

    }

    /**
     * Clears only the in-memory user; database rows are left as they are.
     */
    override fun refresh() {
        save(null)
    }

    /**
     * Does the same lookup and overlay as getCachedUser, but on the database scheduler; a missing
     * row emits an empty User() instead of null.
     */
    override fun observeCurrentUser(): Single<User?> =
            Single.fromCallable(Callable {
                val user = findUser(prefs.getScopedString("USER_ID"))
                user?.title = prefs.getScopedString("PROFESSIONAL_TITLE_POSITION")
                user?.company = prefs.getScopedString("PROFESSIONAL_TITLE_TEAM")
                user ?: User()
            })
            .subscribeOn(getScheduler())

    override fun insert(user: User) {
        // This is the same name and title rule as in update and changeUser, so the three copies
        // must change together.
        if (user.name.orEmpty().length >= 6 && user.name.orEmpty().substring(0, 6).trim() == "Pasien") {
            if (prefs.getScopedBoolean("IS_VERIFIED") || prefs.getScopedString("TEAM_ROLE") == "admin") {
                user.name = user.title ?: "-"
            }
            user.title = "Pasien"
        }
        timber.log.Timber.e("USER: $user")
        userDao.addUserIfMissing(user)

    }

    override fun changeUser(user: User) {
        if (user.name.orEmpty().length >= 6 && user.name.orEmpty().substring(0, 6).trim() == "Pasien") {
            if (prefs.getScopedBoolean("IS_VERIFIED") || prefs.getScopedString("TEAM_ROLE") == "admin") {
                user.name = user.title ?: "-"
            }
            user.title = "Pasien"
        }
        timber.log.Timber.e("USER: $user")
        userDao.changeUser(user)

    }

    override fun findUser(userId: String): User? {
        return userDao.findUserById(userId)

    }

    /**
     * Each call registers this object with the DAO again before it adds the listener.
     */
    override fun addListener(listener: UserChangeListener) {
        userDao.registerObserver(this)

        // Checked again inside this object's lock, so that when two callers arrive first together
        // only one map is created and neither listener is lost.
        if (observers == null) {
            synchronized(this) {
                if (observers == null) {
                    observers = ConcurrentHashMap()
                }
            }
        }
        // A listener added twice keeps a single entry, so one removeListener call drops it.
        observers!![listener] = PRESENT

    }

    override fun removeListener(listener: UserChangeListener) {
        if (observers != null) {
            // Before any addListener the map is null, and this call does nothing.
            synchronized(observers!!) { observers!!.remove(listener) }
        }
    }

    companion object {

        /**
         * Shared placeholder value; only the map keys carry meaning.
         */
        private val PRESENT = Any()
    }

}
