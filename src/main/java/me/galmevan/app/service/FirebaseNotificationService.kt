/*
 * Handles Firebase token refreshes and incoming push messages. onCreate builds and injects a
 * MessagingServiceContainer, and its preferences, database and apiService back both handlers. A
 * new token clears some stored entries, is sent to the server once for each stored team id through
 * syncChatHistory, and is registered with the VoIP manager. An incoming message is ignored without
 * a stored auth token. A "melbevex" payload may prepare or reset call handling. A "type" payload
 * is either passed straight to the notification helper or, as a chat message, checked against the
 * last message id, the active thread, the current team and the socket state before it is shown.
 */
package me.galmevan.app.service

import android.annotation.SuppressLint
import com.squareup.moshi.Moshi
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.melbevex.sdk.client.ClientState
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import org.java_websocket.enums.ReadyState
import timber.log.Timber
import me.galmevan.app.GalmevanApplication
import me.galmevan.app.service.handler.MessagingServiceContainer
import me.galmevan.app.service.handler.NotificationHandler
import me.galmevan.app.service.handler.MelbevexHandler
import me.galmevan.app.service.voip.VoipManager
import me.galmevan.app.util.features.FlavorSelector
import me.galmevan.core.network.model.response.BaseResponse
import me.galmevan.core.util.CallState
import me.galmevan.core.util.Constants
import me.galmevan.core.util.StringUtils
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.events2.TeamEvent
import java.io.IOException

class FirebaseNotificationService : FirebaseMessagingService() {

    /**
     * Set only in onCreate; every other method here reads it, so they rely on onCreate having run
     * first.
     */
    lateinit var messagingServiceContainer: MessagingServiceContainer
    /**
     * Created and injected on the first message, then reused for every later message.
     */
    private var notificationHandler: NotificationHandler? = null
    /**
     * Created and injected on the first melbevex push and reused afterwards.
     */
    private var melbevexHandler: MelbevexHandler? = null

    override fun onCreate() {
        super.onCreate()

        messagingServiceContainer = MessagingServiceContainer()
        GalmevanApplication.requireAppComponent().inject(messagingServiceContainer)
    }

    /**
     * Sends the token to the server for each stored team, together with that team's SESSION_ID,
     * and waits only for all requests to complete. When all requests succeed, the database long
     * keyed by the datetime string is removed. Any error goes to ErrorLogger instead. The returned
     * disposable is not kept.
     */
    @SuppressLint("CheckResult")
    private fun syncChatHistory(refreshedToken: String?, datetime: org.joda.time.DateTime) {

        // Example: stored ids [a, b] are split by ListIdentityMapper into items a and b, giving
        // two sendPushToken requests merged into one stream.
        Flowable.just<List<String>>(messagingServiceContainer.preferences.getTeamIds())
                .flatMapIterable(ListIdentityMapper)
                .flatMap(
                        Function<String, Flowable<BaseResponse>> { teamId ->
                            refreshedToken?.let { token ->
                                val preferences = messagingServiceContainer.preferences
                                // Each request subscribes on an io thread and is observed on a new
                                // thread; toFlowable turns it into a stream flatMap can merge.
                                messagingServiceContainer.apiService?.sendPushToken(
                                        teamId,
                                        token,
                                        preferences?.getKeyedString(teamId, "SESSION_ID")
                                )!!
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(Schedulers.newThread())
                                        .toFlowable()
                            }
                        }
                )
                .subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .ignoreElements()
                .subscribe({
                    // ignoreElements discards the responses, so this runs only on completion,
                    // after every team request has succeeded.
                    messagingServiceContainer.database.removeLong(datetime.toString())
                }, ErrorLogger)
    }

    override fun onNewToken(refreshedToken: String?) {
        // One DateTime is used for all keys removed below and in syncChatHistory, so they share
        // the same string.
        val datetime = org.joda.time.DateTime()

        // With a stored last account the token goes to the server, and the datetime long is
        // removed once the requests finish. Without one, it is removed here at once.
        if (messagingServiceContainer.database.getLastAccount() != null) {
            refreshedToken?.let {
                messagingServiceContainer.database.removeString(it)
            }
            syncChatHistory(refreshedToken, datetime)
        } else {
            messagingServiceContainer.database.removeLong(datetime.toString())
        }

        // This runs whether or not an account exists.
        refreshedToken?.let {
            messagingServiceContainer.database.removeString(it)
        }
        messagingServiceContainer.database.removeBoolean(datetime.toString())
        // The stored token goes to the call service too (replayed at the VoIP login while it is
        // offline), so a call can wake this device by push.
        (MelbevexHandler().also { GalmevanApplication.requireAppComponent().inject(it) }.melbevexManager as? VoipManager)?.registerPush()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        // Any exception below, from the casts, !! or number parsing, is caught at the end and only
        // printed.
        try {
            Timber.e(remoteMessage?.data.toString())

            if (notificationHandler == null) {
                notificationHandler = NotificationHandler()
                GalmevanApplication.requireAppComponent().inject(notificationHandler!!)
            }

            val preferences = messagingServiceContainer.preferences
            // Without a stored auth token every push is ignored before its payload is read.
            if (StringUtils.isEmpty(preferences.getScopedString("AUTH_TOKEN"))) {
                return
            }

            remoteMessage?.data?.let { payload ->
                // check data for a melbevex push
                if (payload.containsKey("melbevex")) {

                    if (melbevexHandler == null) {
                        melbevexHandler = MelbevexHandler()
                        GalmevanApplication.requireAppComponent().inject(melbevexHandler!!)
                    }

                    Timber.e("GET MELBEVEX NOTIFICATION")

                    // Parse JSON
                    try {
                        // The Any adapter parses the JSON text into plain maps and lists; the cast
                        // expects an object at the top level.
                        val gson = Moshi.Builder().build().adapter(Any::class.java)
                        val map = gson.fromJson(payload["melbevex"]) as Map<*, *>?

                        val handler = melbevexHandler
                        // Call handling goes on only when the call manager holds no calls.
                        if (handler != null && map != null && handler.callManager.getCalls().size <= 0) {
                            val teamIds = preferences.getTeamIds()
                            var username: String? = null
                            // The user id is split at "@" and the first part is kept, so
                            // "abc@host" gives "abc".
                            val parsedUsername = map["userid"] as String?
                            parsedUsername?.let { user ->
                                val components = user.split("@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                                username = components[0]
                            }

                            // The push is used only if that name is a stored team id. A missing
                            // userid leaves username null, which is not in the list.
                            if (username in teamIds) {
                                Timber.e("GOT NOTIFICATION FROM MELBEVEX")
                                handler.melbevexManager.setPushAction(Constants.PushAction.HANDLEPUSHNOTIF)
                                handler.melbevexManager.setPushPayload(remoteMessage!!.data)

                                Timber.e("PROCESSING MELBEVEX PAYLOAD")

                                handler.callManager.setRemoteUser(username.toString())

                                // If not logged in and the client is disconnected, a one-time key
                                // is requested and handling stops here. The push action and
                                // payload set above stay on the manager.
                                if (handler.melbevexManager.getAuthState() != Constants.AuthState.LOGGEDIN
                                        && handler.melbevexManager.getClient()?.getClientState() == ClientState.DISCONNECTED) {
                                    Timber.e("REQUEST ONE TIME KEY")
                                    username?.let { userName ->
                                        handler.melbevexManager.requestOneTimeKey(userName)
                                    }
                                    return
                                }

                                // Otherwise, unless a call is already connected, the user is set
                                // and the current session is disconnected.
                                if (handler.callManager.getCallState() != CallState.CONNECTED) {
                                    Timber.e("DISCONNECT CURRENT VOID SESSION")
                                    username?.let { userName ->
                                        handler.melbevexManager.setUser(userName)
                                    }
                                    handler.melbevexManager.disconnect()
                                }
                            }
                        }
                    } catch (le: IOException) {
                        // Only parse IOExceptions are handled here; other exceptions reach the
                        // outer catch.
                        le.printStackTrace()
                        Timber.e(le)
                    }

                } else if (payload.containsKey("type")) {
                    val type = Integer.valueOf(payload["type"])
                    // Any type other than 1 is passed to the helper as it is. Type 1 is a chat
                    // message and is handled only when it has a body.
                    if (type != 1) {
                        notificationHandler?.notificationHelper?.handleData(payload)
                    } else {
                        if (payload.containsKey("body")) {
                            val activeUid = payload["user_id"]
                            val messageUid = payload["msg_\$id"]
                            // The last message id is stored per user_id and compared as a string.
                            // With a stored "b", a message id of "a" or "b" returns here, and only
                            // ids that sort after it go on.
                            val lastMessageId = preferences.getKeyedString(activeUid!!, "LAST_MESSAGE_ID")

                            if (lastMessageId.compareTo(messageUid!!) >= 0) {
                                return
                            }

                            // also runs only when a chat manager exists; without one nothing is
                            // shown.
                            notificationHandler?.chatManager?.also { chatMan ->
                                if (chatMan.isThreadActive(payload["peer"] ?: "")) {
                                    // A thread with this peer is already active, so no
                                    // notification is posted.
                                    return
                                }

                                val tid = payload["team_node_id"]
                                val compareTid = preferences.getScopedString("TEAM_ID")

                                // A message for the current team is shown with id 0 only if the
                                // partner flag is off and the chat socket is missing or not open.
                                if (tid == compareTid) {
                                    if (FlavorSelector.partnerFlag) return

                                    val socket = notificationHandler?.chatManager?.socket
                                    if (socket != null) {
                                        if (socket.getState() == ReadyState.OPEN) {
                                            return
                                        }
                                    }
                                    // The socket check above returns only when the socket state is
                                    // OPEN.
                                    notificationHandler?.notificationHelper?.handleDataWithId(payload, 0)
                                } else {
                                    val tCodes = preferences.getTeamCodes()
                                    val cid = payload["team_id"]

                                    // Other-team messages are shown only for stored team codes,
                                    // mark that team as having unread chats (as the main screen's
                                    // check at start does), and post an otherTeamMessage event.
                                    if (cid in tCodes) {
                                        notificationHandler?.notificationHelper?.handleDataWithId(payload, 3)
                                        preferences.putKeyedLong("NOTIF_MESSAGE_COUNTER", 1, activeUid)
                                        EventBus.getPublisher()
                                                .post(TeamEvent.TeamEventType.otherTeamMessage, null)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        // Helper Function
        internal object ListIdentityMapper : Function<List<String>, List<String>> {
            /**
             * Returns the list unchanged, so flatMapIterable emits each team id as its own item.
             */
            override fun apply(list: List<String>): List<String> {
                return list
            }
        }

        private object ErrorLogger : Consumer<Throwable> {
            /**
             * Logs only the message of a failed token sync; the error is not rethrown.
             */
            override fun accept(error: Throwable) {
                Timber.e("Error. " + error.message)
            }
        }
    }

}
