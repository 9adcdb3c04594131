package me.galmevan.app.service.voip

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import com.melbevex.sdk.Melbevex
import com.melbevex.sdk.client.a_2
import com.melbevex.sdk.client.c_2
import com.melbevex.sdk.client.d_2
import com.melbevex.sdk.client.f_2
import com.melbevex.sdk.client.g_2
import com.melbevex.sdk.client.j_2
import com.melbevex.sdk.messaging.e_2
import com.melbevex.sdk.messaging.i_2
import com.melbevex.sdk.messaging.q
import com.melbevex.sdk.messaging.t
import e.c.m0.b_2
import java.util.concurrent.CopyOnWriteArrayList
import javax.inject.Inject
import javax.inject.Singleton
import app.network.di.ApiService
import lib.base.app.voip.CallSignaling
import lib.base.app.voip.VoipListener
import logging.base.AppLog
import me.galmevan.core.network.model.response.VoxTokenResponse
import me.galmevan.core.util.Constants
import me.galmevan.core.util.UserSessionManager

@Singleton
class VoipManager @Inject constructor(
    context: Context?, // not used by this class
    private val userAccountHelper: UserSessionManager,
    private val apiService: ApiService,
    private val client: d_2?,
    private val sandbox: Boolean
) : CallSignaling, g_2, f_2, i_2<q> {

    /**
     * The copy-on-write list lets callbacks add or remove listeners while a loop over it is
     * running.
     */
    private val listeners = CopyOnWriteArrayList<VoipListener>()
    private val subscriptions = ArrayList<String>()

    private var pushAction: Constants.PushAction? = null
    private var pushExtras: Map<String, String>? = null
    private var userId: String? = null
    private var pendingKey: String? = null
    private var connectionState = Constants.AuthState.DISCONNECTED

    override fun requestOneTimeKey(userId: String?) {
        this.userId = userId

        if (pushAction == Constants.PushAction.HANDLEPUSHNOTIF) {
            client?.a(pushExtras)
        }

        AppLog.log("REQUEST ONE TIME KEY, USER ID: $userId - INSTANCE ID: " + this.hashCode())
        if (client != null) {

            AppLog.log("CLIENT NOT NULL, STATE: ${connectionState.name}")
            // While disconnected, only a connect is started. The connect callback sets CONNECTED
            // and calls this method again with the saved userId, which then takes the key-request
            // branch.
            if (connectionState === Constants.AuthState.DISCONNECTED) {
                AppLog.log("CONNECT TO SERVER")
                try {
                    // A throw here leaves the state DISCONNECTED and is reported to listeners as a
                    // connection failure.
                    client.a(false, subscriptions)
                } catch (e: IllegalStateException) {
                    AppLog.logException(e)
                    for (listener in listeners) {
                        listener.onConnectionFailed()
                    }
                }
            } else {
                AppLog.log("REQUEST KEY TO MELBEVEX - USER ID: $userId")
                // The login name is userId plus the sandbox suffix. loginWithOneTimeKey builds the
                // same name, so the two must stay in step.
                client.b(
                    this.userId + Constants.AnalyticsEvents.sandboxSuffix(sandbox),
                    userAccountHelper.getKeyedString(this.userId, "VOX_PASSWORD")
                )
            }
        } else {
            AppLog.log("CLIENT IS NULL")
        }
    }

    fun loginWithOneTimeKey(key: String?) {
        client?.a(userId + Constants.AnalyticsEvents.sandboxSuffix(sandbox), key)
    }

    @SuppressLint("CheckResult")
    override fun onOneTimeKeyGenerated(key: String) {
        AppLog.log("ONE TIME KEY GENERATED")
        // With no userId yet, the generated key is dropped and no token is requested.
        userId?.let { userId ->
            apiService.getVoxToken(userId, key)
                .b(b_2.c())
                .a(e.c.d0.c.a_2.a())
                .a(e.c.g0.f_2<VoxTokenResponse> {
                    for (listener in listeners) {
                        listener.onOneTimeKeyGenerated(key)
                    }
                    if (pushAction === Constants.PushAction.HANDLEPUSHNOTIF) {
                        client?.a(pushExtras)
                    }
                    // The token is stored before login. A null token throws here, so
                    // loginWithOneTimeKey is never reached with a null token.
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

    override fun b(error: j_2?) {
    }

    @Synchronized
    override fun a(s: String?, serverInfo: a_2?) {
        connectionState = Constants.AuthState.LOGGEDIN
        for (listener in listeners) {
            AppLog.log("ON LOGIN SUCCCESS")
            listener.onLoginSuccess(s)
        }

        val messenger = Melbevex.getMessenger()
        val types: MutableList<t> = ArrayList<t>()
        types.add(t.ON_EDIT_MESSAGE)
        types.add(t.ON_SEND_MESSAGE)
        messenger?.a(types, this)

        // Push changes asked for while disconnected are replayed here, once login has succeeded.
        if (pushAction === Constants.PushAction.REGISTERPUSHNOTIF) {
            registerPush()
        } else if (pushAction === Constants.PushAction.UNREGISTERPUSHNOTIF) {
            unregisterPush()
        }

        // The action is reset so a later login does not register or unregister push again.
        pushAction = Constants.PushAction.NONE
    }

    override fun a(result: q?) {

    }

    @Synchronized
    override fun onConnectionClosed() {
        AppLog.log("CONNECTION CLOSED")
        connectionState = Constants.AuthState.DISCONNECTED
        for (listener in listeners) {
            listener.onConnectionClosed()
        }

        // A pending value starts one new connect cycle, because the state is now DISCONNECTED. It
        // is cleared so a later close does not repeat it.
        val savedKey = pendingKey
        if (!TextUtils.isEmpty(savedKey)) {
            requestOneTimeKey(savedKey)
            pendingKey = null
        }
    }


    override fun b() {
        // The state is CONNECTED even with a null client, though no key is requested then.
        connectionState = Constants.AuthState.CONNECTED
        if (client == null) {
            return
        }

        requestOneTimeKey(userId)
        for (listener in listeners) {
            AppLog.log("CONNECTION SUCCESS")
            listener.onConnectionEstablished()
        }
    }

    override fun a(serverInfo: a_2?) {

    }

    @Synchronized
    override fun b(s: String?) {
        AppLog.log("CONNECTION FAILED")
        connectionState = Constants.AuthState.DISCONNECTED
        for (listener in listeners) {
            listener.onConnectionFailed()
        }
    }

    /**
     * A timeout, or an invalid state while the client is still connected, leaves the state CONNECTED;
     * network issues reset it to DISCONNECTED.
     */
    @Synchronized
    override fun a(error: j_2?) {
        if (error === j_2.TIMEOUT) {
            connectionState = Constants.AuthState.CONNECTED
        } else if (error === j_2.INVALID_STATE && client?.c() == c_2.CONNECTED) {
            connectionState = Constants.AuthState.CONNECTED
        } else if (error === j_2.NETWORK_ISSUES) {
            connectionState = Constants.AuthState.DISCONNECTED
        } else {
            connectionState = Constants.AuthState.CONNECTED
        }
        // The state is updated before listeners run, so they read the new value.
        for (listener in listeners) {
            listener.onLoginError(error)
        }
    }

    @Synchronized
    override fun addListener(listener: VoipListener) {
        // Duplicates are skipped so each listener hears an event only once.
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

    override fun getClient(): d_2? {
        return client
    }

    override fun getConnectionState(): Constants.AuthState {
        return connectionState
    }

    override fun getUserId(): String {
        // An unset userId is returned as an empty string, never null.
        return if (userId != null) userId!! else ""
    }

    override fun setExtras(extras: Map<String, String>?) {
        this.pushExtras = extras
    }

    override fun setPushAction(pushAction: Constants.PushAction) {
        this.pushAction = pushAction
    }

    init {
        // Without these registrations, no connection or login callbacks reach this object.
        if (client != null) {
            client.a(this as f_2)
        }
        if (client != null) {
            client.a(this as g_2)
        }
    }

    fun setConnectionState(connectionState: Constants.AuthState) {
        this.connectionState = connectionState
    }

    fun unregisterPush() {
        if (client != null) {
            if (connectionState === Constants.AuthState.DISCONNECTED) {
                try {
                    client.a(false, subscriptions)
                    // The action is stored only if the connect call did not throw, so it is
                    // replayed at the next login.
                    pushAction = Constants.PushAction.UNREGISTERPUSHNOTIF
                } catch (e: IllegalStateException) {
                    AppLog.logException(e)
                }
            } else if (connectionState === Constants.AuthState.LOGGEDIN) {
                // Only LOGGEDIN sends the stored token. In CONNECTED nothing happens.
                client.b(userAccountHelper.getScopedString("FIREBASE_TOKEN"))
            }
        }
    }

    fun registerPush() {
        if (client != null) {
            if (connectionState === Constants.AuthState.DISCONNECTED) {
                try {
                    client.a(false, subscriptions)
                    pushAction = Constants.PushAction.REGISTERPUSHNOTIF
                } catch (e: IllegalStateException) {
                    AppLog.logException(e)
                }
            } else if (connectionState === Constants.AuthState.LOGGEDIN) {
                // This uses the same stored token as unregisterPush, through c instead of b.
                client.c(userAccountHelper.getScopedString("FIREBASE_TOKEN"))
            }
        }
    }

    override fun logout() {
        // A null client also passes this check. In that case only the subscriptions are cleared.
        if (client?.c() !== c_2.DISCONNECTED) {
            AppLog.log("====================LOGOUT=====================")
            client?.b()
            subscriptions.clear()
        }
    }

    override fun a(error: e_2?) {
    }

    private object VoipErrorLogger : e.c.g0.f_2<Throwable> {
        override fun a(t: Throwable) {
            AppLog.logException(t)
        }
    }

}
