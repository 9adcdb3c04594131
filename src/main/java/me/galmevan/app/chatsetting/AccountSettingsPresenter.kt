/*
 * Drives the account screen from the user session, the user DAO, the API and the setting
 * repository. It shows the current user id and team name, writes a default chat setting and shows
 * the stored one, and calls requestLogout before loadUserIds stores the next team's id pair.
 * attach registers this presenter as a user-change listener and subscribes to connection events,
 * and detach removes that listener, so the two calls come as a pair. A close event reads the
 * userIds field written by loadUserIds to choose between a save-success message and clearing the
 * form.
 */
package me.galmevan.app.chatsetting

import android.media.RingtoneManager
import android.text.TextUtils
import android.util.Pair
import app.message.processor.ConnectionState
import app.chat.BasePresenter
import app.network.di.ApiService
import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import me.galmevan.core.database.PreferenceStore
import me.galmevan.core.database.model.Setting
import me.galmevan.core.database.model.User
import me.galmevan.core.database.repository.setting.SettingRepository
import me.galmevan.core.database.dao2.UserDao
import me.galmevan.core.database.dao2.UserRepositoryImpl
import me.galmevan.core.network.model.response.BaseResponse
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.events.RxHelper
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.events2.ConnectionEvent
import timber.log.Timber
import java.sql.SQLException
import java.util.Locale
import java.util.concurrent.Callable

class AccountSettingsPresenter(
        private val userSessionManager: UserSessionManager, preferenceStore: PreferenceStore, private val apiHelper: ApiService,
        private val settingRepository: SettingRepository, private val userSession: UserDao) : BasePresenter<ProfileView>(), ProfilePresenter, UserRepositoryImpl.UserChangeListener {

    /**
     * Holds the pair returned by switchToNextTeam. It stays null until loadUserIds emits a pair,
     * and while it is null close events neither show success nor clear the form.
     */
    private var userIds: Pair<String, String>? = null

    /**
     * The initializer runs once at construction, so this field takes whatever super.view holds at
     * that moment.
     */
    override var view: ProfileView? = super.view

    /**
     * Called from refreshProfile and onUserChanged. If the DAO throws SQLException, the trace is
     * printed and 0 is shown, so the view still gets a value.
     */
    private fun showCurrentUserId() {
        try {
            getViewBase().showLastSeen(userSession.getCurrentUserId())
        } catch (e: SQLException) {
            e.printStackTrace()
            getViewBase().showLastSeen(0)
        }

    }

    override fun getUser(): User {
        return userSession.getCachedUser()
    }

    override fun reloadProfile() {

        Timber.e("REQUEST LOGOUT")
        // The request runs on the io scheduler and the result is handled on the main thread.
        // loadUserIds runs only after a successful response, so a failed request leaves userIds as
        // it was and goes to the view's error handler.
        val disposable = apiHelper.requestLogout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(RxHelper.boolSubscribeConsumer(getViewBase(), true, false))
                .subscribe(Consumer<BaseResponse> { loadUserIds() }, RxHelper.onError(getViewBase()))
        addDisposable(disposable)
    }

    /**
     * Returns the scoped string stored under the TEAM_NAME key.
     */
    override fun getDisplayName(): String {
        return userSessionManager.getScopedString("TEAM_NAME")
    }

    /**
     * A default row is written only when none is stored, then the stored row is read back,
     * and a NullPointerException on the read falls back to that default.
     */
    override fun refreshProfile() {
        // Rebuilt on every call from defaults: the system default notification ringtone URI, the
        // English language code and the device locale's language code.
        val setting = Setting("chat_setting_default", false, "Default", RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString(), true,
                Locale.ENGLISH.language, Locale.getDefault().language);

        // The upsert emits no value, so toSingleDefault makes it a Single carrying the default,
        // and flatMap replaces that with the row read back. toSingle turns a missing row into a
        // NoSuchElementException, which SettingFallback passes on to the view's error handler.
        val disposable = settingRepository.upsertSetting(setting)
                .toSingleDefault(setting)
                .flatMap(object : Function<Setting, Single<Setting>> {
                    override fun apply(setting: Setting): Single<Setting> {
                        return settingRepository.getSetting("chat_setting_default").toSingle()
                    }
                })
                .onErrorResumeNext(SettingFallback(setting))
                .doOnSuccess(object : Consumer<Setting> {
                    override fun accept(setting: Setting?) {
                        if (setting != null) {
                            onSettingUpdated(setting);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Setting> {
                    override fun accept(setting: Setting?) {
                        if (setting != null) {
                            getViewBase().showSettingsUpdate(setting)
                        }
                    }
                }, RxHelper.onError(getViewBase()))
        addDisposable(disposable)
        // Runs on the calling thread right after subscribing, so the user id is shown without
        // waiting for the setting chain.
        showCurrentUserId()
    }

    override fun onUserChanged() {

        // The update is posted to the base presenter's handler so it runs on that handler's
        // thread. When the handler is null, the change is not shown.
        if (handler != null) {
            handler!!.post(Runnable { showCurrentUserId() })
        }
    }

    fun loadUserIds() {
        // There is no subscribeOn, so switchToNextTeam runs on the subscribing thread, which is
        // the main thread when called from reloadProfile. A null result makes the Maybe complete
        // empty, leaving userIds and the view untouched.
        val disposable = Maybe.fromCallable(Callable<Pair<String, String>>(){
            return@Callable userSessionManager.switchToNextTeam();
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Pair<String, String>> {
                    userIds = it;
                    getViewBase().showNameChange(it);
                }, RxHelper.onError(getViewBase()))
        addDisposable(disposable)
    }

    override fun detach() {
        // Removes the listener that attach added, before the base class detaches.
        userSession.removeListener(this)
        super.detach()
    }

    override fun setDisplayName(name: String) {
        // Writes under CURRENT_ID, a key that getDisplayName does not read, which uses TEAM_NAME.
        userSessionManager.putUserScopedString("CURRENT_ID", name, "")
    }

    fun onSettingUpdated(setting: Setting) {}

    /**
     * Error-resume step for refreshProfile. Only a NullPointerException becomes a success carrying
     * the given default, and every other throwable is re-emitted unchanged.
     */
    internal class SettingFallback(private val setting: Setting) : Function<Throwable, SingleSource<out Setting>> {
        override fun apply(throwable: Throwable): Single<Setting> {
            if (throwable is NullPointerException) {
                return Single.just(setting)
            }
            return Single.error(throwable)
        }
    }

    override fun attach(view: Any, tag: String) {
        super.attach(view, tag)
        // The listener is added after super.attach so that onUserChanged has a view to update.
        // Only close events pass the filter, and they are delivered on the main thread.
        userSession.addListener(this)
        val disposable = EventBus.consumerInstance().consumeConnectionEvents()
                .filter(CloseConnectionFilter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<ConnectionEvent> {
                    override fun accept(connectionEvent: ConnectionEvent) {
                        (view as ProfileView).onConnectionClosed()

                        // Acts only after loadUserIds has stored a pair. A non-empty second
                        // element shows save success, and an empty or null one clears the form.
                        userIds?.let {
                            if (!TextUtils.isEmpty(userIds!!.second)) {
                                (view as ProfileView).showSaveSuccess()
                            } else {
                                (view as ProfileView).clearForm()
                            }
                        }

                    }
                }, AccountErrorConsumer(view))
        addDisposable(disposable)
    }

    /**
     * Lets through only events whose state is CLOSE_CONNECTION.
     */
    internal object CloseConnectionFilter : Predicate<ConnectionEvent> {
        override fun test(connectionEvent: ConnectionEvent): Boolean {
            return connectionEvent.state == ConnectionState.CLOSE_CONNECTION
        }
    }

    internal class AccountErrorConsumer(private val view: Any?) : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            RxHelper.onError(view as ProfileView)
        }
    }


}
