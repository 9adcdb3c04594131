package me.galmevan.app.service

import android.annotation.SuppressLint
import c.l.a.s
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.melbevex.sdk.client.c_2
import e.c.g0.f_2
import e.c.g0.n
import e.c.g_2
import e.c.m0.b_2
import k.b.h.d_2
import l.a.a_2
import me.galmevan.app.GalmevanApplication
import me.galmevan.app.service.handler.MessagingServiceContainer
import me.galmevan.app.service.handler.NotificationHandler
import me.galmevan.app.service.handler.MelbevexHandler
import me.galmevan.app.util.features.FlavorSelector
import me.galmevan.core.network.model.response.BaseResponse
import me.galmevan.core.util.CallState
import me.galmevan.core.util.Constants
import me.galmevan.core.util.StringUtils
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.events2.TeamEvent
import java.io.IOException

class FirebaseNotificationService : FirebaseMessagingService() {

    lateinit var messagingServiceContainer: MessagingServiceContainer
    private var notificationHandler: NotificationHandler? = null
    private var melbevexHandler: MelbevexHandler? = null

    override fun onCreate() {
        super.onCreate()

        // Must be built and injected before the callbacks below read it.
        messagingServiceContainer = MessagingServiceContainer()
        GalmevanApplication.getAppComponent().inject(messagingServiceContainer)
    }

    @SuppressLint("CheckResult")
    private fun syncChatHistory(refreshedToken: String?, datetime: k.c.a.b_2) {

        g_2.b<List<String>>(messagingServiceContainer.preferences.getTeamIds())
                .b(ListIdentityMapper)
                .a(
                        n<String, g_2<BaseResponse>> { teamId ->
                            refreshedToken?.let { token ->
                                val preferences = messagingServiceContainer.preferences
                                // Sends the token once per team, with that team's session id. A
                                // null token sends nothing for that team.
                                messagingServiceContainer.apiService?.sendPushToken(
                                        preferences?.getScopedString("USER_ID"),
                                        token,
                                        preferences?.getKeyedString(teamId, "SESSION_ID")
                                )!!
                                        .b(b_2.b())
                                        .a(b_2.c())
                                        .f()
                            }
                        }
                )
                .b(b_2.b())
                .a(e.c.d0.c.a_2.a())
                .d()
                .a({
                    // Runs only on success. The datetime-keyed entry stays when the error handler
                    // fires.
                    messagingServiceContainer.database.removeLong(datetime.toString())
                }, ErrorLogger)
    }

    override fun onNewToken(refreshedToken: String?) {
        val datetime = k.c.a.b_2()

        if (messagingServiceContainer.database.getLastAccount() != null) {
            refreshedToken?.let {
                messagingServiceContainer.database.removeString(it)
            }
            syncChatHistory(refreshedToken, datetime)
        } else {
            messagingServiceContainer.database.removeLong(datetime.toString())
        }

        // Runs in both branches, so with a stored account the token-keyed string is removed twice.
        refreshedToken?.let {
            messagingServiceContainer.database.removeString(it)
        }
        messagingServiceContainer.database.removeBoolean(datetime.toString())
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        try {
            a_2.b(remoteMessage?.data.toString())

            // Handlers are built and injected on the first message, then reused while the service
            // lives.
            if (notificationHandler == null) {
                notificationHandler = NotificationHandler()
                GalmevanApplication.getAppComponent().inject(notificationHandler!!)
            }

            val preferences = messagingServiceContainer.preferences
            // Every push is ignored while no auth token is stored.
            if (StringUtils.isEmpty(preferences.getScopedString("AUTH_TOKEN"))) {
                return
            }

            remoteMessage?.data?.let { payload ->
                // check data for a melbevex push
                if (payload.containsKey("melbevex")) {

                    if (melbevexHandler == null) {
                        melbevexHandler = MelbevexHandler()
                        GalmevanApplication.getAppComponent().inject(melbevexHandler!!)
                    }

                    a_2.b("GET MELBEVEX NOTIFICATION")

                    // Parse JSON
                    try {
                        val gson = s.a_2().a().a(Any::class.java)
                        val map = gson.a(payload["melbevex"]) as Map<*, *>?

                        val handler = melbevexHandler
                        // Only acted on when no call is in progress.
                        if (handler != null && map != null && handler.callManager.getCalls().size <= 0) {
                            val teamIds = preferences.getTeamIds()
                            var username: String? = null
                            val parsedUsername = map["userid"] as String?
                            parsedUsername?.let { user ->
                                val components = user.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                // Keeps the part before the first "@": "alice@host" gives "alice".
                                // An empty userid leaves no parts, and indexing throws into the
                                // outer catch.
                                username = components[0]
                            }

                            // A missing userid leaves username null, so the push is skipped.
                            if (username in teamIds) {
                                a_2.b("GOT NOTIFICATION FROM MELBEVEX")
                                handler.melbevexManager.setPushAction(Constants.PushAction.HANDLEPUSHNOTIF)
                                handler.melbevexManager.setPushPayload(remoteMessage!!.data)

                                a_2.b("PROCESSING MELBEVEX PAYLOAD")

                                handler.callManager.setRemoteUser(username.toString())

                                // When not logged in and the client is disconnected, only a
                                // one-time key is requested and the disconnect step is skipped.
                                if (handler.melbevexManager.getAuthState() != Constants.AuthState.LOGGEDIN
                                        && handler.melbevexManager.getClient()?.c() == c_2.DISCONNECTED) {
                                    a_2.b("REQUEST ONE TIME KEY")
                                    username?.let { userName ->
                                        handler.melbevexManager.requestOneTimeKey(userName)
                                    }
                                    return
                                }

                                if (handler.callManager.getCallState() != CallState.CONNECTED) {
                                    a_2.b("DISCONNECT CURRENT VOID SESSION")
                                    username?.let { userName ->
                                        handler.melbevexManager.setUser(userName)
                                    }
                                    handler.melbevexManager.disconnect()
                                }
                            }
                        }
                    } catch (le: IOException) {
                        le.printStackTrace()
                        a_2.a(le)
                    }

                } else if (payload.containsKey("type")) {
                    // A non-numeric or missing type throws and the message is dropped by the outer
                    // catch.
                    val type = Integer.valueOf(payload["type"])
                    if (type != 1) {
                        notificationHandler?.notificationHelper?.handleData(payload)
                    } else {
                        if (payload.containsKey("body")) {
                            val activeUid = payload["user_id"]
                            val messageUid = payload["msg_\$id"]
                            val lastMessageId = preferences.getKeyedString(activeUid, "LAST_MESSAGE_ID")

                            // Ids are compared as strings, in lexicographic order. With a stored
                            // "200", an incoming "1000" compares lower and is skipped. A missing
                            // msg id throws here.
                            if (lastMessageId.compareTo(messageUid!!) >= 0) {
                                return
                            }

                            notificationHandler?.chatManager?.let { chatMan ->
                                if (chatMan.isThreadActive(payload["peer"] ?: "")) {
                                    return
                                }

                                val tid = payload["team_node_id"]
                                val compareTid = preferences.getScopedString("TEAM_ID")

                                // Current team gets id 0; other known teams get id 3.
                                if (tid == compareTid) {
                                    // For the current team, nothing is shown when the flavor flag
                                    // is set or the socket is OPEN.
                                    if (FlavorSelector.getFlavorFlag()) return

                                    val socket = notificationHandler?.chatManager?.getSocket()
                                    if (socket != null) {
                                        if (socket.getReadyState() == d_2.OPEN) {
                                            return
                                        }
                                    }
                                    notificationHandler?.notificationHelper?.handleDataWithId(payload, 0)
                                } else {
                                    val tCodes = preferences.getTeamCodes()
                                    val cid = payload["team_id"]

                                    // Other-team messages are shown only for stored team codes,
                                    // and they also post an otherTeamMessage event.
                                    if (cid in tCodes) {
                                        notificationHandler?.notificationHelper?.handleDataWithId(payload, 3)
                                        EventBus.getProvider()
                                                .post(TeamEvent.TeamEventType.otherTeamMessage, null)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure drops the message after printing the trace.
            e.printStackTrace()
        }
    }

    companion object {
        // Helper Function
        internal object ListIdentityMapper : n<List<String>, List<String>> {
            /**
             * Passes the list through unchanged.
             */
            override fun apply(list: List<String>): List<String> {
                return list
            }
        }

        private object ErrorLogger : f_2<Throwable> {
            override fun a(error: Throwable) {
                a_2.b("Error. " + error.message)
            }
        }
    }

}
