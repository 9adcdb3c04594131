/*
 * Connects the view to three event streams and to several network and storage calls, and it holds
 * the socket container. When attached, it listens on the main thread for connection, app and team
 * events. Connection events use two flags: pendingUserId, set through setTeamId, and
 * versionChecked, set when the stored app version is old. The socket container is created only by
 * hideLoading. Until then, showLoading, showResult, hideProgress and the event handlers skip their
 * socket calls through null checks. Each subscription is registered with addDisposable.
 */
package me.galmevan.app.main

import android.text.TextUtils
import android.util.Pair
import com.evernote.android.job.JobManager
import com.squareup.moshi.Moshi
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import app.chat.BasePresenter
import app.chat.core.voip.CallSignaling
import app.network.di.ApiException
import app.network.di.ApiService
import app.message.processor.ChatSocketManager
import app.message.processor.ConnectionState
import me.galmevan.core.database.PreferenceStore
import me.galmevan.core.database.model.Team
import me.galmevan.core.network.model.request.SignupRequest
import me.galmevan.core.network.model.request.VerificationRequest
import me.galmevan.core.network.model.response.BaseResponse
import me.galmevan.core.network.model.response.Session
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.events.RxHelper
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.events2.AppEvent
import me.galmevan.core.util.events2.TeamEvent
import java.io.IOException

/**
 * Presenter for SignupView. It reacts to connection, app and team events from EventBus, and owns the
 * TeamDependencies that holds the socket connection.
 */
class MainPresenter constructor(private val apiHelper: ApiService, private val database: PreferenceStore, private val sessionStore: UserSessionManager, private val chatRepository: CallSignaling, private val jobManager: JobManager) : BasePresenter<SignupView>(), TeamView {
    /**
     * Set by setTeamId. While it is non-empty, every connection event other than a close asks the
     * socket to disconnect with APP_RESTART. The close branch then stores this id as CURRENT_ID
     * and sets it back to null.
     */
    private var pendingUserId: String? = null
    /**
     * Becomes true when a connected-like event finds a stored app version below 80. The close
     * branch passes its negation to showResult.
     */
    private var versionChecked = false

    override var viewObj: SignupView? = super.viewObj

    override fun getInviteCode(): String =
        sessionStore.getScopedString("CURRENT_ID")
    override fun getItems(): List<Any> =
        sessionStore.getTeams()

    /**
     * The comparison is exact and case-sensitive, so a role of "Admin" gives false.
     */
    override fun isEditable(): Boolean =
        sessionStore.getScopedString("TEAM_ROLE").equals("admin")

    /**
     * The three subscriptions deliver on the main thread. The connection stream is the only one
     * with an error consumer.
     */
    override fun attach(view: Any, token: String) {
        super.attach(view, token)
        val disposable = EventBus.consumerInstance().consumeConnectionEvents()
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(Consumer { event ->
                if (event.state == ConnectionState.CLOSE_CONNECTION) {
                    // Runs on every close event, whether or not a team switch is pending.
                    jobManager.cancelAll()
                    var userId: String? = null
                    // This branch runs only when setTeamId left a non-empty id. It stores the id
                    // as CURRENT_ID with an empty scope key, clears that id's calls and resets the
                    // chat. The id is nulled first, so a second close event does not repeat the
                    // work.
                    if (!TextUtils.isEmpty(pendingUserId)) {
                        userId = pendingUserId
                        pendingUserId?.let { sessionStore.putUserScopedString("CURRENT_ID", it, "") }
                        pendingUserId?.let { chatRepository.clearCallsFor(it) }
                        chatRepository.reset()
                        pendingUserId = null
                    }
                    (view as SignupView).hideProgress()
                    // showResult is called only after a pending switch. If the old-version path
                    // set versionChecked, it receives false, otherwise true.
                    if (userId != null) {
                        view.showResult(!versionChecked, userId)
                    }
                } else {

                    (view as SignupView).showFailure(event.state)
                    // Each state other than a close first reaches showFailure. Only the four
                    // connected-like states go on to the version check.
                    if (event.state == ConnectionState.CONNECTED
                            || event.state == ConnectionState.WAS_CONNECTED
                            || event.state == ConnectionState.AUTHENTICATED
                            || event.state == ConnectionState.SUBSCRIBED) {
                        // A stored version of 79 unsubscribes the socket, sets versionChecked and
                        // shows loading message 9 with the team ids. A value of 80 or more skips
                        // this block.
                        if (sessionStore.getScopedLong("CURRENT_APP_VERSION") < 80) {
                            if (webSocketContainer != null) {
                                webSocketContainer!!.webSocketConnection?.unsubscribe()
                            }
                            versionChecked = true
                            view.showLoadingWithMessage(9, false)
                            view.showCountries(sessionStore.getTeamIds())
                        }
                    }
                    // A pending switch is finished by closing the socket. The id is consumed in
                    // the close branch above, not here.
                    if (!TextUtils.isEmpty(pendingUserId)) {
                        if (webSocketContainer != null) {
                            webSocketContainer!!.webSocketConnection?.disconnect(ChatSocketManager.CloseReason.APP_RESTART)
                        }
                    }
                }
            }, Consumer<Throwable> { RxHelper.onError(view as SignupView).accept(it) })
        addDisposable(disposable)

        // Only updateApp events act. They show the verification screen and then the code-sent
        // state.
        val appDisposable = EventBus.consumerInstance().consumeOtherEvent()
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(Consumer { appEvent ->
                if (appEvent.type === AppEvent.AppEventType.updateApp) {
                    (view as SignupView).showVerification()
                    view.showCodeSent()
                }
            })
        addDisposable(appDisposable)

        val teamDisposable = EventBus.consumerInstance().consumeTeamEvent()
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(Consumer { teamEvent ->
                when (teamEvent.type) {
                    // Nothing is shown when the event carries no team or the team has no name.
                    TeamEvent.TeamEventType.updateTeam -> if (teamEvent.team != null) {
                        teamEvent.team!!.name?.let { name -> (view as SignupView).showInvalidCode(name) }
                    }
                    // A kicked event logs out. If the server answers with error code 1, logout
                    // still goes on to switch to the next team.
                    TeamEvent.TeamEventType.kicked -> logout()

                    TeamEvent.TeamEventType.otherTeamMessage -> (view as SignupView).showCodeSent()
                    else -> {
                    }
                }

            })
        addDisposable(teamDisposable)
    }

    override fun showTeamAction(token: String, teamId: Int) {
        // Only the part of the token before the first "-" is sent, so "abc-123" sends "abc".
        // dropLastWhile drops trailing empty pieces, but index 0 is still there for an empty
        // token.
        val disposable = apiHelper.checkVersion(token.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0], teamId
        )
            .flatMap { appVersionResponse ->
                webSocketContainer?.messageRepository?.fetchUnreadMessages(sessionStore.getTeamIds())
                ?.map {
                    // For each result with a non-null userId, the counter keyed by that id is set
                    // to 1 when it has unread messages and to 0 otherwise. Results without a
                    // userId leave their counter untouched.
                    it.forEach {
                        if (!it.isHasUnread) {
                            if(it.userId != null) {
                                sessionStore.putKeyedLong("NOTIF_MESSAGE_COUNTER", 0, it.userId!!)
                            }
                        } else {
                            if(it.userId != null) {
                                sessionStore.putKeyedLong("NOTIF_MESSAGE_COUNTER", 1, it.userId!!)
                            }
                        }
                    }
                    // The map returns the version response, so the subscriber sees the version
                    // result only after the counters are written.
                    appVersionResponse
                }
            }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(Consumer { appVersionResponse ->
                // The team list shows what the check found.
                getViewBase().showCodeSent()
                // showCodeSent runs on every result. The verification screen is added only when an
                // upgrade is mandatory.
                if (appVersionResponse.isMustUpgrade) {
                    getViewBase().showVerification()
                }
            }, ErrorPrinter)
        addDisposable(disposable)
    }

    /**
     * && binds tighter than ||, so this is (not LOGIN and not ENTERING_EMAIL and equal to
     * VERIFICATION) or equal to BACKGROUND. In practice it is true exactly for the VERIFICATION
     * and BACKGROUND states.
     */
    private fun shouldRestoreState(): Boolean {
        return sessionStore.getScopedString("APP_STATE") != ChatSocketManager.AppState.LOGIN_STATE.toString() && sessionStore.getScopedString("APP_STATE") != ChatSocketManager.AppState.ENTERING_EMAIL_ADDRESS_STATE.toString()
                && sessionStore.getScopedString("APP_STATE") == ChatSocketManager.AppState.VERIFICATION_STATE.toString() || sessionStore.getScopedString("APP_STATE") == ChatSocketManager.AppState.BACKGROUND_STATE.toString()
    }


    /**
     * Picks the startup route. A saved signup request wins first; without one, the session flags
     * decide.
     */
    override fun clearItems() {
        if (!TextUtils.isEmpty(database.getStringOrNull("SIGNUP_REQUEST"))) {
            // A new Moshi instance with the Kotlin reflection adapter is built on each call to
            // parse the saved JSON.
            val moshi = Moshi.Builder().add(com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory()).build()
            val adapter = moshi.adapter(SignupRequest::class.java)
            var request: SignupRequest? = null
            try {
                request =
                    adapter.fromJson(database.getStringOrNull("SIGNUP_REQUEST"))
                // A switch request is removed, and the method falls through to the session checks
                // below. A null parse result (JSON "null") takes the else branch and ends at
                // clearErrors.
                if (request != null && request.isSwitch) {
                    database.removeStringList("SIGNUP_REQUEST")
                } else {
                    // AFTER_REQUEST resubmits the signup. AFTER_VERIFY verifies for TYPE_CREATE
                    // and otherwise shows the request. Any other state clears errors, and each of
                    // these routes returns.
                    if (request?.state == SignupRequest.AFTER_REQUEST_STATE) {
                        getViewBase().submitSignup(request!!)
                        return
                    }
                    if (request?.state == SignupRequest.AFTER_VERIFY_STATE) {
                        if (request!!.type == VerificationRequest.TYPE_CREATE) {
                            getViewBase().verifySignup(request)
                        } else {
                            getViewBase().showSignupRequest(request)
                        }
                        return

                    }
                    getViewBase().clearErrors()
                    return
                }
            } catch (e1: IOException) {
                // A parse failure is printed, and the method goes on to the session checks as if
                // no request were saved.
                e1.printStackTrace()
            }

        }
        // With no current user, errors are cleared. A user that is not initialized navigates
        // onward. Only an initialized user reaches the reorder, the hiding of verification and the
        // state reset.
        if (!sessionStore.hasCurrentUser()) {
            getViewBase().clearErrors()
            return
        } else {
            if (!sessionStore.isInitialized()) {
                getViewBase().navigateNext()
                return
            }
            if (!sessionStore.isSortTeamsNeeded()) {
                sessionStore.reorderTeams()
            }
            getViewBase().hideVerification()
            // A saved VERIFICATION or BACKGROUND state is rewritten as FOREGROUND under an empty
            // scope key.
            if (shouldRestoreState()) {
                sessionStore.putUserScopedString(
                    "APP_STATE",
                    ChatSocketManager.AppState.FOREGROUND_STATE.name,
                    ""
                )
            }
            timber.log.Timber.e("DEVICE TOKEN:%s", database.lastAccount)
            timber.log.Timber.e("USER ID:%s", sessionStore.getScopedString("USER_ID"))
        }
    }

    /**
     * Error consumer for the version check. It only prints the stack trace, so the view shows
     * nothing on failure.
     */
    private object ErrorPrinter : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            throwable.printStackTrace()
        }
    }

    /**
     * A successful logout switches to the next team. On failure, only an HTTP ApiException whose
     * error model has code 1 is handled like success. Code 2, a missing error model, a non-HTTP
     * kind or any other throwable goes to RxHelper.onError.
     */
    fun logout() {
        val disposable = apiHelper.requestLogout()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnSubscribe(
                RxHelper.boolSubscribeConsumer(
                    getViewBase(),
                    true,
                    false
                )
            )
            .subscribe(Consumer { removeAccountsAndNotify() }, Consumer<Throwable> { e1 ->
                if (e1 is ApiException) {
                    if (e1.kind === ApiException.Kind.HTTP) {
                        if (e1.errorModel != null) {
                            timber.log.Timber.e("SHOW HTTP ERROR")
                            val response = e1.errorModel
                            if (response != null && response.code == 1) {
                                removeAccountsAndNotify()
                            } else {
                                RxHelper.onError(getViewBase()).accept(e1)
                                return@Consumer
                            }
                        } else {
                            RxHelper.onError(getViewBase()).accept(e1)
                            return@Consumer
                        }
                    } else {
                        RxHelper.onError(getViewBase()).accept(e1)
                    }
                } else {
                    RxHelper.onError(getViewBase()).accept(e1)
                    return@Consumer
                }
            })
        addDisposable(disposable)
    }

    /**
     * The getter is emitted under the JVM name getWebSocketContainer_. The value stays null until
     * hideLoading runs.
     */
    @get:JvmName("getWebSocketContainer_")
    var webSocketContainer: TeamDependencies? = null
        private set

    override fun getTeamId(): String =
        sessionStore.getScopedString("TEAM_NAME")
    /**
     * The value goes into pendingUserId, not into TEAM_NAME, which getTeamId reads. It takes
     * effect on the next connection event.
     */
    override fun setTeamId(value: String) {
            pendingUserId = value
        }

    override fun getPresenter(): TeamDependencies? =
        webSocketContainer

    /**
     * switchToNextTeam runs on the subscribing thread, since no subscribeOn is set. If it returns
     * null, the Maybe completes empty, so neither hideProgress nor showCredentials runs.
     */
    fun removeAccountsAndNotify() {
        val disposable = Maybe.fromCallable(sessionStore::switchToNextTeam)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnSubscribe(
                RxHelper.boolSubscribeConsumer(
                    getViewBase(),
                    true,
                    false
                )
            )
            .subscribe(Consumer<Pair<String, String>> { pair ->
                getViewBase().hideProgress()
                // The pair from switchToNextTeam is passed straight to the view.
                getViewBase().showCredentials(pair)
            }, RxHelper.onError(getViewBase()))
        addDisposable(disposable)
    }

    override fun showError(oldToken: String) {
        timber.log.Timber.e("FIREBASE TOKEN: $oldToken")
        timber.log.Timber.e("LOCAL FIREBASE TOKEN: " + database.lastAccount)
        // The stored token is sent only when one exists and it differs from oldToken. Equal or
        // missing tokens make no request.
        if (database.lastAccount != null && database.lastAccount != oldToken) {
            val disposable = apiHelper.updateDeviceToken(
                sessionStore.getScopedString("USER_ID"),
                database.lastAccount!!,
                sessionStore.getScopedString("SESSION_ID")
            )
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer<BaseResponse> {
                        val dateTime = org.joda.time.DateTime()
                        // After a successful upload, the entry keyed by the old token is removed,
                        // and so is the boolean keyed by the current time's string form.
                        database.removeString(oldToken)
                        database.removeBoolean(dateTime.toString())
                        database.removeBoolean(dateTime.toString())
                    },
                    RxHelper.onError(getViewBase())
                )
            addDisposable(disposable)
        }
    }

    /**
     * Runs only when no VOX_PASSWORD is stored. It requests one session for each team id, using
     * that id's SESSION_ID, and the requests run concurrently on the io scheduler.
     */
    override fun showProgress() {
        if (TextUtils.isEmpty(sessionStore.getScopedString("VOX_PASSWORD"))) {
            val disposable = Flowable.just(sessionStore.getTeamIds())
                .flatMapIterable(ListIdentityMapper)
                .flatMap { userID ->
                    apiHelper.getSessionById(
                        userID,
                        sessionStore.getKeyedString(userID, "SESSION_ID")
                    )
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .map { session ->
                            // saving vox password as a preference
                            val voxPassword = session.voxPassword
                            // A session without a password leaves that user's stored value
                            // unchanged. The list collected downstream is ignored, and errors are
                            // only logged.
                            if (voxPassword != null) {
                                sessionStore.putUserScopedString(
                                    "VOX_PASSWORD",
                                    voxPassword,
                                    userID
                                )
                            }
                            session
                        }
                        .observeOn(io.reactivex.schedulers.Schedulers.newThread()).toFlowable()
                }
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).toList()
                .subscribe(SessionListConsumer, ErrorLogger)
            addDisposable(disposable)
        }
    }

    override fun showLoading() {
        // Skipped while a team switch is pending, because the connection handler is closing the
        // socket then.
        if (TextUtils.isEmpty(pendingUserId)) {
            timber.log.Timber.d("CONNECTING TO SOCKET, CONNECTION STATE: " + webSocketContainer?.webSocketConnection?.getConnectionState()?.name)
            getViewBase().logMessage(
                "CONNECTING TO SOCKET",
                "MAINPRESENTER - CONNECTION STATE: " + webSocketContainer?.webSocketConnection?.getConnectionState()?.name + " - INSTANCE: " + webSocketContainer?.webSocketConnection.hashCode()
            )
            // Only a DISCONNECTED socket is reconnected. A container or connection that is missing
            // makes the whole check a no-op.
            if (webSocketContainer?.webSocketConnection?.getConnectionState() === ConnectionState.DISCONNECTED
            ) {
                webSocketContainer?.webSocketConnection?.reconnect(false)
            }
        }
    }

    override fun hideProgress() {
        // Does nothing until hideLoading has created the container.
        if (webSocketContainer != null) {
            webSocketContainer!!.webSocketConnection?.removeAllActiveThreads()
        }
    }

    override fun hideLoading() {
        // Each call installs a new container, and the previous one is dropped without being
        // disconnected.
        webSocketContainer = TeamDependencies()
    }

    override fun showResult(reason: ChatSocketManager.CloseReason) {
        timber.log.Timber.d("DISCONNECTING SOCKET")
        getViewBase().logMessage("DISCONNECTING SOCKET", "MAINPRESENTER 321")
        // The reason is passed through to the socket. A close made this way raises
        // CLOSE_CONNECTION, which the close branch handles.
        webSocketContainer?.webSocketConnection?.disconnect(reason)
    }

    /**
     * Error consumer for the session fetch. It logs only the message, at error level.
     */
    private object ErrorLogger : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            timber.log.Timber.e("Error. " + throwable.message)
        }
    }

    /**
     * Returns true at the first team owned by another user that has a new chat. An empty list, or
     * teams that all belong to USER_ID, gives false. Any element that is not a Team throws
     * ClassCastException.
     */
    override fun containsAll(teams: List<Any?>): Boolean {
        for (item in teams) {
            val team = item as Team
            if (team.userID != sessionStore.getScopedString("USER_ID") && team.hasNewChat()) {
                return true
            }
        }
        return false
    }

    private object SessionListConsumer : Consumer<List<Session>> {
        override fun accept(sessions: List<Session>) {
            // the sessions are only loaded to store their vox passwords
        }
    }

    /**
     * Returns the list unchanged, so flatMapIterable emits each team id as its own item.
     */
    private object ListIdentityMapper : Function<List<String>, Iterable<String>> {
        override fun apply(strings: List<String>): Iterable<String> {
            return identity(strings)
        }

        fun identity(task: List<String>): List<String> {
            return task
        }
    }
}
