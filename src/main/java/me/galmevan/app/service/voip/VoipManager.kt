/*
 * Keeps a Melbevex client connected and logged in for one user, and reports connection and login
 * events to registered VoipListeners. requestOneTimeKey starts the flow: while disconnected it
 * only connects, and onConnectionEstablished calls it again so that it logs in; a key arriving in
 * onOneTimeKeyGenerated is exchanged through ApiService for a token, which is stored and used for
 * a second login. connectionState moves between DISCONNECTED, CONNECTED and LOGGEDIN inside the
 * client callbacks. pushAction holds push work (handle, register or unregister) that is carried
 * out once the right stage is reached, so setUserId, setPushAction and setExtras are meant to come
 * before requestOneTimeKey.
 */
package me.galmevan.app.service.voip

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import com.melbevex.sdk.Melbevex
import com.melbevex.sdk.client.ServerInfo
import com.melbevex.sdk.client.ClientState
import com.melbevex.sdk.client.MelbevexClient
import com.melbevex.sdk.client.ConnectionListener
import com.melbevex.sdk.client.ClientEventListener
import com.melbevex.sdk.client.LoginError
import com.melbevex.sdk.messaging.MessagingError
import com.melbevex.sdk.messaging.ResultCallback
import com.melbevex.sdk.messaging.MessageInfo
import com.melbevex.sdk.messaging.MessageEventType
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.CopyOnWriteArrayList
import javax.inject.Inject
import javax.inject.Singleton
import app.network.di.ApiService
import app.chat.core.voip.CallSignaling
import app.chat.core.voip.VoipListener
import me.galmevan.core.util.log.AppLog
import me.galmevan.core.network.model.response.VoxTokenResponse
import me.galmevan.core.util.Constants
import me.galmevan.core.util.UserSessionManager

/**
 * Registers itself in init as both the connection listener and the client listener, so this one
 * instance receives every callback of the injected client; with a null client most calls only log
 * or do nothing.
 */
@Singleton
class VoipManager @Inject constructor(
    context: Context?, // not used by this class
    private val userAccountHelper: UserSessionManager,
    private val apiService: ApiService,
    private val client: MelbevexClient?,
    private val sandbox: Boolean
) : CallSignaling, ClientEventListener, ConnectionListener, ResultCallback<MessageInfo> {

    /**
     * Copy-on-write, so callbacks can iterate while listeners are added or removed; addListener
     * keeps each listener only once.
     */
    private val listeners = CopyOnWriteArrayList<VoipListener>()
    /**
     * Passed to every connect call and emptied by logout; nothing in this class adds to it.
     */
    private val subscriptions = ArrayList<String>()

    /**
     * Deferred push work, set from outside or by registerPush and unregisterPush when they have to
     * connect first; onLoginSuccessful acts on it and then resets it to NONE.
     */
    private var pushAction: Constants.PushAction? = null
    private var pushExtras: Map<String, String>? = null
    private var userId: String? = null
    /**
     * Set through setPendingKey and consumed once in onConnectionClosed.
     */
    private var pendingKey: String? = null
    /**
     * Starts as DISCONNECTED, so the first requestOneTimeKey connects instead of logging in.
     */
    private var connectionState = Constants.AuthState.DISCONNECTED

    override fun requestOneTimeKey(userId: String?) {
        this.userId = userId

        // Pending push extras are handed to the client before any connect or login, and pushAction
        // is left unchanged here.
        if (pushAction == Constants.PushAction.HANDLEPUSHNOTIF) {
            client?.handlePushNotification(pushExtras)
        }

        AppLog.log("REQUEST ONE TIME KEY, USER ID: $userId - INSTANCE ID: " + this.hashCode())
        if (client != null) {

            AppLog.log("CLIENT NOT NULL, STATE: ${connectionState.name}")
            // Example: with state DISCONNECTED the first call only connects;
            // onConnectionEstablished sets CONNECTED and calls this method again, which then takes
            // the login branch.
            if (connectionState === Constants.AuthState.DISCONNECTED) {
                AppLog.log("CONNECT TO SERVER")
                try {
                    client.connect(false, subscriptions)
                } catch (e: IllegalStateException) {
                    AppLog.logException(e)
                    for (listener in listeners) {
                        listener.onConnectionFailed()
                    }
                }
            } else {
                AppLog.log("REQUEST KEY TO MELBEVEX - USER ID: $userId")
                // The login name is the user id plus the suffix for the sandbox flag, and the
                // password is read per user; a null userId gives the text null in the name and an
                // empty key for the password lookup.
                client.login(
                    this.userId + Constants.AnalyticsEvents.sandboxSuffix(sandbox),
                    userAccountHelper.getKeyedString(this.userId ?: "", "VOX_PASSWORD")
                )
            }
        } else {
            AppLog.log("CLIENT IS NULL")
        }
    }

    fun loginWithOneTimeKey(key: String?) {
        // Uses the same name form as the password login in requestOneTimeKey, so both logins are
        // for one account.
        client?.loginWithOneTimeKey(userId + Constants.AnalyticsEvents.sandboxSuffix(sandbox), key)
    }

    @SuppressLint("CheckResult")
    override fun onOneTimeKeyGenerated(key: String) {
        AppLog.log("ONE TIME KEY GENERATED")
        // Without a stored user id the key is dropped and no request is made.
        userId?.let { userId ->
            apiService.getVoxToken(userId, key)
                .subscribeOn(Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(io.reactivex.functions.Consumer<VoxTokenResponse> {
                    // Listeners receive the key from the client, not the token returned by the
                    // server.
                    for (listener in listeners) {
                        listener.onOneTimeKeyGenerated(key)
                    }
                    if (pushAction === Constants.PushAction.HANDLEPUSHNOTIF) {
                        client?.handlePushNotification(pushExtras)
                    }
                    // The token is stored before it is used for login; a null token throws here,
                    // before any login happens.
                    userAccountHelper.putUserScopedString(
                        "VOIP_ONE_TIME_KEY",
                        it.token ?: throw NullPointerException(),
                        ""
                    )
                    it.token?.let {
                        loginWithOneTimeKey(it)
                    }
                }, VoipErrorLogger)
        }
    }

    override fun onRefreshTokenFailed(error: LoginError?) {
    }

    @Synchronized
    override fun onLoginSuccessful(s: String?, serverInfo: ServerInfo?) {
        // LOGGEDIN is set before listeners run, so they already see the new state.
        connectionState = Constants.AuthState.LOGGEDIN
        for (listener in listeners) {
            AppLog.log("ON LOGIN SUCCCESS")
            listener.onLoginSuccess(s)
        }

        // Subscribes this instance to edit and send events, so results come back to onSuccess and
        // onError, which both do nothing.
        val messenger = Melbevex.getMessenger()
        val types: MutableList<MessageEventType> = ArrayList<MessageEventType>()
        types.add(MessageEventType.ON_EDIT_MESSAGE)
        types.add(MessageEventType.ON_SEND_MESSAGE)
        messenger?.subscribe(types, this)

        // At most one deferred action runs per login; whatever was set, including HANDLEPUSHNOTIF,
        // is reset to NONE afterwards. Because the state is already LOGGEDIN, registerPush and
        // unregisterPush go straight to the token call.
        if (pushAction === Constants.PushAction.REGISTERPUSHNOTIF) {
            registerPush()
        } else if (pushAction === Constants.PushAction.UNREGISTERPUSHNOTIF) {
            unregisterPush()
        }

        pushAction = Constants.PushAction.NONE
    }

    override fun onSuccess(result: MessageInfo?) {

    }

    @Synchronized
    override fun onConnectionClosed() {
        AppLog.log("CONNECTION CLOSED")
        connectionState = Constants.AuthState.DISCONNECTED
        for (listener in listeners) {
            listener.onConnectionClosed()
        }

        // The saved value is passed to requestOneTimeKey, which stores it as userId, and it is
        // then cleared so it is used only once.
        val savedKey = pendingKey
        if (!TextUtils.isEmpty(savedKey)) {
            requestOneTimeKey(savedKey)
            pendingKey = null
        }
    }


    override fun onConnectionEstablished() {
        connectionState = Constants.AuthState.CONNECTED
        // The state becomes CONNECTED even when client is null; only the login request and the
        // listener calls are skipped.
        if (client == null) {
            return
        }

        // Runs before listeners hear of the connection; with the state now CONNECTED, the call
        // logs in.
        requestOneTimeKey(userId)
        for (listener in listeners) {
            AppLog.log("CONNECTION SUCCESS")
            listener.onConnectionEstablished()
        }
    }

    override fun onRefreshTokenSuccess(serverInfo: ServerInfo?) {

    }

    @Synchronized
    override fun onConnectionFailed(s: String?) {
        AppLog.log("CONNECTION FAILED")
        connectionState = Constants.AuthState.DISCONNECTED
        for (listener in listeners) {
            listener.onConnectionFailed()
        }
    }

    /**
     * A timeout, or an invalid state while the client is still connected, leaves the state CONNECTED;
     * network issues, or an invalid state while the client is not connected, reset it to DISCONNECTED.
     */
    @Synchronized
    override fun onLoginFailed(error: LoginError?) {
        // Errors not named here reach the last branch, which also keeps CONNECTED. Example:
        // NETWORK_ISSUES gives DISCONNECTED, so the next requestOneTimeKey reconnects; TIMEOUT
        // gives CONNECTED, so it only retries the login.
        if (error === LoginError.TIMEOUT) {
            connectionState = Constants.AuthState.CONNECTED
        } else if (error === LoginError.INVALID_STATE && client?.getClientState() == ClientState.CONNECTED) {
            connectionState = Constants.AuthState.CONNECTED
        } else if (error === LoginError.NETWORK_ISSUES || error === LoginError.INVALID_STATE) {
            connectionState = Constants.AuthState.DISCONNECTED
        } else {
            connectionState = Constants.AuthState.CONNECTED
        }
        for (listener in listeners) {
            listener.onLoginError(error)
        }
    }

    @Synchronized
    override fun addListener(listener: VoipListener) {
        // Adding the same listener twice has no further effect.
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    @Synchronized
    override fun removeListener(listener: VoipListener) {
        listeners.remove(listener)
    }

    override fun setPendingKey(pendingKey: String?) {
        this.pendingKey = pendingKey
    }

    override fun getClient(): MelbevexClient? {
        return client
    }

    override fun getConnectionState(): Constants.AuthState {
        return connectionState
    }

    override fun getUserId(): String {
        // A null user id is returned as an empty string.
        return if (userId != null) userId!! else ""
    }

    override fun setExtras(extras: Map<String, String>?) {
        this.pushExtras = extras
    }

    override fun setPushAction(pushAction: Constants.PushAction) {
        this.pushAction = pushAction
    }

    init {
        if (client != null) {
            client.setConnectionListener(this as ConnectionListener)
        }
        if (client != null) {
            client.setClientListener(this as ClientEventListener)
        }
    }

    fun setConnectionState(connectionState: Constants.AuthState) {
        this.connectionState = connectionState
    }

    fun unregisterPush() {
        if (client != null) {
            // When disconnected, it connects and records the action (only if connect does not
            // throw), so onLoginSuccessful calls this again once logged in; in the CONNECTED state
            // it does nothing.
            if (connectionState === Constants.AuthState.DISCONNECTED) {
                try {
                    client.connect(false, subscriptions)
                    pushAction = Constants.PushAction.UNREGISTERPUSHNOTIF
                } catch (e: IllegalStateException) {
                    AppLog.logException(e)
                }
            } else if (connectionState === Constants.AuthState.LOGGEDIN) {
                client.unregisterPushToken(userAccountHelper.getScopedString("FIREBASE_TOKEN"))
            }
        }
    }

    fun registerPush() {
        if (client != null) {
            // Follows the same steps as unregisterPush, recording REGISTERPUSHNOTIF for
            // onLoginSuccessful.
            if (connectionState === Constants.AuthState.DISCONNECTED) {
                try {
                    client.connect(false, subscriptions)
                    pushAction = Constants.PushAction.REGISTERPUSHNOTIF
                } catch (e: IllegalStateException) {
                    AppLog.logException(e)
                }
            } else if (connectionState === Constants.AuthState.LOGGEDIN) {
                // This uses the same stored token as unregisterPush, through registerPushToken instead of unregisterPushToken.
                client.registerPushToken(userAccountHelper.getScopedString("FIREBASE_TOKEN"))
            }
        }
    }

    override fun logout() {
        // A null client also passes this check, so subscriptions are still cleared; the state
        // becomes DISCONNECTED only through the onConnectionClosed callback.
        if (client?.getClientState() !== ClientState.DISCONNECTED) {
            AppLog.log("====================LOGOUT=====================")
            client?.disconnect()
            subscriptions.clear()
        }
    }

    override fun onError(error: MessagingError?) {
    }

    /**
     * Error consumer for the token request, whose failures are only logged.
     */
    private object VoipErrorLogger : io.reactivex.functions.Consumer<Throwable> {
        override fun accept(t: Throwable) {
            AppLog.logException(t)
        }
    }


    /** The user the next login is for. */
    override fun setUserId(userId: String?) {
        this.userId = userId
    }
}
