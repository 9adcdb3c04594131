/*
 * Keeps one WebSocket connection to the chat server and drives it through a fixed order:
 * createSocket opens it, onOpen sends an authentication request, a successful authentication reply
 * starts syncMessages, and sync replies are paged until isHasMore is false, after which
 * subscribeToChannel watches the user and session channels and resends stored messages. Channel
 * data that carries an ack goes to AckManager, and data that carries a message goes to
 * MessageProcessor; session-channel data is flagged as a copy first. connectionState is the shared
 * state that gates each step: DISCONNECTING or DISCONNECTED stops authentication and sync, and
 * disconnect sets DISCONNECTING so several delayed reconnects do nothing. Older and surrounding
 * messages are fetched through Flowables that add a response handler and then emit a get-chats
 * request. AbstractProcessor gives the processors a weak link back to their manager.
 */
package app.message.processor

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import app.network.di.ApiService as ApiHelper
import app.message.processor.socket.SocketConnection
import app.message.processor.socket.SocketEventListener
import app.message.processor.socket.SocketMessageCallback
import app.message.processor.socket.SocketSubscription
import me.galmevan.core.clusterws.model.BaseModel
import me.galmevan.core.clusterws.model.CopyDataResponse
import me.galmevan.core.clusterws.model.DataResponse
import me.galmevan.core.clusterws.model.MessageAttribute
import me.galmevan.core.clusterws.model.MessageHead
import me.galmevan.core.clusterws.model.RecentChatResponse
import me.galmevan.core.clusterws.model.SearchMessageModel
import me.galmevan.core.clusterws.model.SyncMessageModel
import me.galmevan.core.clusterws.model.SyncMessageRequest
import me.galmevan.core.clusterws.model.WSAuthentication
import me.galmevan.core.clusterws.model.WSMessage
import me.galmevan.core.database.model.Message
import me.galmevan.core.network.model.response.ListDataResponse
import me.galmevan.core.network.model.response.TeamResponse
import me.galmevan.core.util.Constants
import me.galmevan.core.util.MessageConverter as MessageBodyMapper
import me.galmevan.core.util.NotificationHelper as AppSettings
import me.galmevan.core.util.IdGenerator
import me.galmevan.core.util.StringUtils
import me.galmevan.core.util.UserSessionManager as PreferenceHelper
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.events2.TeamEvent
import me.galmevan.core.util.id.MessageIdUtils
import me.galmevan.core.util.NetworkUtils
import me.galmevan.core.database.repository.conversation.ConversationRepository
import me.galmevan.core.database.repository.message.MessageRepository
import me.galmevan.core.database.board.BoardRepository
import me.galmevan.core.database.team.TeamMemberRepository
import me.galmevan.core.database.cast.CastService
import me.galmevan.core.database.receipt.ReceiptRepository
import me.galmevan.core.database.dao2.UserDao
import me.galmevan.core.database.PreferenceStore
import java.io.IOException
import java.lang.ref.WeakReference
import java.sql.SQLException
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

/**
 * One instance serves the app, and it is also its own SocketEventListener, although createSocket
 * installs a forwarding listener on each new SocketConnection. Both processors are built in init
 * with this instance, so they share its socket, its preferences and the repositories passed here.
 */
@Singleton
class ChatSocketManager @Inject
constructor(
    val context: Context,
    private val prefs: PreferenceHelper,
    private val apiHelper: ApiHelper,
    prefs2: PreferenceStore,
    private val settings: AppSettings,
    private val messageDao: ConversationRepository,
    private val chatDao: MessageRepository,
    private val threadDao: BoardRepository,
    private val threadMemberDao: TeamMemberRepository,
    private val forwardMessageDao: CastService,
    private val draftDao: ReceiptRepository,
    private val userDao: UserDao,
    @Named("isDebug") mIsDebug: Boolean,
    private val socketUrl: String,
    socketSessionToken: String,
    socketStreamId: String,
    private val gson: com.squareup.moshi.Moshi) : SocketEventListener {

    // Public for reading, written only here: createSocket assigns a fresh connection and
    // onDisconnected sets it back to null, so a non-null value can still be connecting, open or
    // closing.
    var socket: SocketConnection? = null
        private set
    // Subscription to the channel named after the stored USER_ID, set in subscribeToChannel
    // together with sessionSubscription, so code that sees this non-null assumes the other is set
    // too.
    private var subscription: SocketSubscription? = null
    private var sessionSubscription: SocketSubscription? = null
    // Moves CONNECTING (createSocket), CONNECTED (onOpen), AUTHENTICATED (onAuthenticated),
    // SUBSCRIBED (subscribeToChannel), and DISCONNECTED (onDisconnected) or DISCONNECTING
    // (disconnect); every step before it checks it to decide whether to go on.
    private var connectionState = ConnectionState.DISCONNECTED
    // Copied from the flag of the last connect call; when that call passed true, the delayed
    // reconnect scheduled in onDisconnected does not run.
    private var reconnectRequested = false
    // Ids of the messages the current socket has taken; a resend pass skips them.
    private val sentOnSocket: MutableSet<String> = java.util.Collections.synchronizedSet(HashSet())

    private val ackManager: AckManager
    val incomingManager: MessageProcessor

    // Opens a connection lazily: with no socket it calls connect(false), which builds one and
    // returns it before it is open, so a caller can get a socket whose state is still
    // NOT_YET_CONNECTED.
    val currentSocket: SocketConnection?
        get() {
            if (socket == null) {
                socket = connect(false)
            } else {
                timber.log.Timber.d("GET SOCKET INSTANCE: ${socket.hashCode()}")
            }
            return socket
        }

    init {


        // Both processors are fetched per manager rather than built outright, and they get this
        // instance during construction, before any socket exists.
        ackManager = AckManager.getOrCreate(this, chatDao, draftDao, messageDao, prefs, settings, gson)
        incomingManager = MessageProcessor.getInstance(this, settings, messageDao, chatDao,
                userDao, threadDao, threadMemberDao, forwardMessageDao, prefs, gson)
    }

    // Asks the server for everything after the id stored as LAST_MESSAGE_ID. The reply comes
    // through the response handler that createSocket installs and reaches onSyncMessage, which
    // calls this again for each further page, so one sync can take several round trips.
    @SuppressLint("CheckResult")
    fun syncMessages() {
        val lastMessageId = prefs.getString("LAST_MESSAGE_ID")
        val request = SyncMessageRequest(IdGenerator.newId().toString(), lastMessageId)
        timber.log.Timber.e(gson.adapter(SyncMessageRequest::class.java).toJson(request))
        // The request is built and logged first but only sent while the socket is somewhere
        // between CONNECTING and SUBSCRIBED.
        if (connectionState == ConnectionState.DISCONNECTING ||
                connectionState == ConnectionState.DISCONNECTED) {
            return
        }
        try {
            // With no socket the null assertion throws, and the general catch below only prints
            // it; no retry is scheduled in that case.
            socket!!.emit(TYPE_REQUEST, gson.adapter(SyncMessageRequest::class.java).toJson(request))
        } catch (ex: org.java_websocket.exceptions.WebsocketNotConnectedException) {
            // Retries the whole connection after 3 s, unless disconnect was called in the
            // meantime; the state is read when the timer fires, not now.
            io.reactivex.Completable.complete().delay(3, TimeUnit.SECONDS)
                    .doOnComplete(io.reactivex.functions.Action { if (connectionState != ConnectionState.DISCONNECTING) connect(false) })
                    .subscribe()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    // Detaches both channel listeners and clears the socket's channel list, but leaves
    // connectionState, the socket and both subscription fields as they are; any failure is only
    // printed.
    fun unsubscribe() {
        if (subscription != null)
            try {
                timber.log.Timber.e("UNSUBSCRIBE")
                subscription!!.unsubscribe()
                sessionSubscription!!.unsubscribe()
                socket!!.getChannels().clear()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

    }

    fun getAckManager(): AckManager {
        return ackManager
    }

    fun getConnectionState(): ConnectionState {
        return connectionState
    }

    // Handles one page of a sync reply. Each item is marked isFromServer and handed to the
    // processor with a flag that is true when the item's sender is the stored USER_ID. More pages
    // lead to another request; the last page leads to a resend pass and then to subscribing with a
    // second pass.
    private fun onSyncMessage(data: Any) {
        timber.log.Timber.e("ON SYNC MESSAGE")
        try {
            val syncMessageModel: SyncMessageModel? = gson
                .adapter(SyncMessageModel::class.java)
                .fromJson(data as String)
            // A null parse result throws here and lands in the general catch below, which
            // subscribes without resending, like an unsuccessful reply does.
            if (syncMessageModel!!.type == STATUS_SUCCESS) {
                if (incomingManager != null) {
                    for (message in syncMessageModel.data.items) {
                        message.isFromServer = true
                        incomingManager.parseMessage(message,
                                prefs.getString("USER_ID") == message.from, false)
                    }
                }
                if (syncMessageModel.data.isHasMore) {
                    syncMessages()
                } else {
                    // First resend pass over stored messages. The type comes from what
                    // StringUtils.truncate gives for the id and length 2: "g-" gives group (2),
                    // "c-" gives cast (5), and any other value gives private (1), unlike the pass
                    // in subscribeToChannel, where unknown prefixes go as group.
                    chatDao.observeMessages()
                        .flatMapIterable(io.reactivex.functions.Function<List<Message>, List<Message>> { it })
                        .map(io.reactivex.functions.Function<Message, Message> { message ->
                            val serverId = message.id
                            // resendMessage skips ids already sent on this socket, so the pass
                            // that subscribeToChannel(true) starts next does not send a message
                            // twice.
                            resendMessage(message, message.threadID,
                                when (StringUtils.truncate(serverId, 2)) {
                                    "g-" -> 2
                                    "c-" -> 5
                                    else -> 1
                                }
                            )
                            message
                        })
                        .toList()
                        .doOnError(io.reactivex.functions.Consumer<Throwable> { timber.log.Timber.e(it) })
                        .subscribe()
                    // Subscribing is only reached once isHasMore is false, so live channel data is
                    // not watched until the backlog has been applied.
                    subscribeToChannel(true)
                }
            } else {
                // A reply that is not a success still subscribes the channels, but with no resend
                // pass.
                subscribeToChannel(false)
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
            subscribeToChannel(false)
        } catch (ex: Exception) {
            ex.printStackTrace()
            subscribeToChannel(false)
        }

    }

    // Only acts on an open socket; with no socket, or one that isn't open, it asks connect(false)
    // for a connection, and subscribing then happens again only after a new authentication and
    // sync.
    private fun subscribeToChannel(sendPending: Boolean) {
        timber.log.Timber.d("SUBSCRIBE TO CHANNEL USER ID: " + prefs.getString("USER_ID"))
        if (socket != null) {
            if (socket!!.getState() == org.java_websocket.enums.ReadyState.OPEN) {
                subscription = socket!!.subscribe(prefs.getString("USER_ID"))
                // Both channel listeners lock on the manager, so data from the user channel and
                // the session channel is handled one item at a time, in the order the locks are
                // taken.
                subscription!!.watch(SocketSubscription.SubscriptionListener { channelName, data ->
                    synchronized(this@ChatSocketManager) {
                        try {
                            timber.log.Timber.e("DATA FROM INSTANCE " +
                                    "${this@ChatSocketManager.hashCode()} : $data")
                            val response = gson.adapter(DataResponse::class.java)
                                    .fromJson(data as String)

                            // An ack takes priority: a response carrying both an ack and a message
                            // only reaches the AckManager, and one with neither is dropped.
                            if (response!!.ack != null) {
                                ackManager.handleResponse(response, false)
                            } else if (response!!.message != null) {
                                if (incomingManager != null)
                                    incomingManager
                                            .parseMessage(response!!.message!!, false, false)
                            }
                        } catch (ex: IOException) {
                            ex.printStackTrace()
                        }

                    }
                })
                // The channel named by SESSION_ID carries copies; they are marked isCopy before
                // dispatch and handed on with true in the argument that onSyncMessage uses for
                // "sent by the stored user".
                sessionSubscription = socket!!.subscribe(
                        prefs.getString("SESSION_ID"))
                sessionSubscription!!.watch(SocketSubscription.SubscriptionListener { channelName, data ->
                    synchronized(this@ChatSocketManager) {
                        try {
                            timber.log.Timber.e("DATA: $data")
                            val copyDataResponse: CopyDataResponse? = gson
                                .adapter(CopyDataResponse::class.java)
                                .fromJson(data as String)
                            copyDataResponse!!.dataResponse!!.isCopy = true
                            if (copyDataResponse!!.dataResponse!!.ack != null) {
                                ackManager
                                        .handleResponse(copyDataResponse!!.dataResponse!!, true)
                            } else if (copyDataResponse!!.dataResponse!!.message != null) {
                                if (incomingManager != null) {
                                    incomingManager.parseMessage(copyDataResponse
                                            !!.dataResponse!!.message!!, true, false)
                                }
                            }
                        } catch (ex: IOException) {
                            ex.printStackTrace()
                        }

                    }
                })

                // SUBSCRIBED is set and posted only after both listeners are attached; connect
                // relies on this state to report WAS_CONNECTED instead of opening a new socket.
                connectionState = ConnectionState.SUBSCRIBED

                EventBus.getInstance().post(ConnectionState.SUBSCRIBED)

                // Second resend pass; see the prefix rule below, and note that ids sent by the
                // pass in onSyncMessage are already in sentOnSocket and are skipped.
                if (sendPending) {
                    chatDao.observeMessages()
                        .flatMapIterable(io.reactivex.functions.Function<List<Message>, List<Message>> { it })
                        .map(io.reactivex.functions.Function<Message, Message> {
                            // In this resend pass "p-" ids go as private (1), "c-" ids as cast (5),
                            // and every other prefix, including "g-", as group (2).
                            resendMessage(it, it.threadID,
                                when (StringUtils.truncate(it.id, 2)) {
                                    "p-" -> 1
                                    "c-" -> 5
                                    else -> 2
                                })
                            it
                        })
                        .toList()
                        .doOnError(io.reactivex.functions.Consumer<Throwable> { timber.log.Timber.e(it) })
                        .subscribe()
                }

            } else {
                // In connect, a socket that is NOT_YET_CONNECTED is left to finish; one that is
                // closing or closed is replaced by a new one.
                connect(false)
                timber.log.Timber.d("SOCKET NOT OPEN")
            }
        } else {
            connect(false)
            timber.log.Timber.d("SOCKET IS NULL")
        }
    }

    // First step after the transport opens. A late open that comes after disconnect is ignored;
    // otherwise it sends an authentication request with a fresh id and the stored AUTH_TOKEN, and
    // the reply with the authentication action is sent on to onAuthenticated.
    override fun onOpen() {
        if (connectionState == ConnectionState.DISCONNECTING)
            return

        connectionState = ConnectionState.CONNECTED

        timber.log.Timber.e("AUTHENTICATE WITH TEAM " + prefs.getString("TEAM_NAME"))
        try {
            val authenticationModel = WSAuthentication(
                ACTION_AUTHENTICATION,
                IdGenerator.newId().toString(),
                prefs.getString("AUTH_TOKEN")
            )

            socket!!.emit(TYPE_REQUEST, gson
                .adapter(WSAuthentication::class.java)
                .toJson(authenticationModel))

        } catch (ex: org.java_websocket.exceptions.WebsocketNotConnectedException) {
            // Same delayed retry as in syncMessages: 3 s later, unless the state has become
            // DISCONNECTING.
            io.reactivex.Completable.complete().delay(3, TimeUnit.SECONDS)
                    .doOnComplete(io.reactivex.functions.Action { if (connectionState != ConnectionState.DISCONNECTING) connect(false) })
                    .subscribe()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }


    }

    // Errors are only logged; state changes and reconnects are left to onDisconnected when the
    // close follows.
    override fun onError(exception: Exception) {
        timber.log.Timber.d("ON ERROR " + exception.message)
    }

    // Close codes 1006 (abnormal closure) and 1002 (protocol error) from RFC 6455, plus -1, are
    // the only ones that can start a reconnect from here, and only then is CONNECTING posted. Any
    // other code leaves the next connect() to the caller. The final socket = null makes that next
    // connect() build a fresh SocketConnection rather than reuse the closed one.
    override fun onDisconnected(code: Int, reason: String?) {
        timber.log.Timber.d("ON DISCONNECTED $code - $reason")
        // Set first, so that a delayed task or a call that runs during the teardown below sees the
        // connection as gone.
        connectionState = ConnectionState.DISCONNECTED
        var localReason = reason
        try {
            // Listeners are detached, but the subscription fields keep their old objects; only
            // disconnect nulls them.
            if (subscription != null)
                try {
                    timber.log.Timber.e("UNSUBSCRIBE")
                    subscription!!.unsubscribe()
                    sessionSubscription!!.unsubscribe()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

        } catch (ex: Exception) {
            ex.printStackTrace()
            timber.log.Timber.e(ex)
        }

        // A null or empty reason becomes the empty string, so it never matches a CloseReason name
        // and the code decides what happens next.
        if (TextUtils.isEmpty(localReason))
            localReason = ""
        // Example: disconnect(APP_RESTART) closes with reason "APP_RESTART", so no reconnect is
        // tried and CLOSE_CONNECTION is posted 1.5 s later; with disconnect(APP_KILLED) the code
        // is 1000, so the branch below posts DISCONNECTED.
        if (localReason != CloseReason.APP_RESTART.name) {

                connectionState = ConnectionState.DISCONNECTED
                if (code == 1006 || code == 1002
                    || code == -1) {
                    // Example: code 1006 with a null reason while the network is up becomes "", so
                    // CONNECTING is posted and connect(false) runs 3 s later; with no network,
                    // DISCONNECTED is posted and nothing is scheduled.
                    if (NetworkUtils.isNetworkAvailable(context) && localReason != CloseReason.APP_KILLED.name) {
                        EventBus.getInstance().post(ConnectionState.CONNECTING)
                        io.reactivex.Completable.complete().delay(3, TimeUnit.SECONDS)
                                .doOnComplete(io.reactivex.functions.Action {
                                    // Checked when the timer fires: a disconnect call in those 3
                                    // s, or a connect(true) in the meantime, cancels this
                                    // reconnect.
                                    if (connectionState != ConnectionState.DISCONNECTING
                                        && !reconnectRequested
                                    ) {
                                        connect(false)
                                    }
                                })
                                .subscribe()
                    } else {
                        if (!NetworkUtils.isNetworkAvailable(context)) {
                            timber.log.Timber.e("NO INTERNET CONNECTION")
                        }
                        timber.log.Timber.e("REASON: $localReason")
                        EventBus.getInstance().post(ConnectionState.DISCONNECTED)
                    }
                } else {
                    EventBus.getInstance().post(ConnectionState.DISCONNECTED)
                }
        } else {
            io.reactivex.Completable.complete().delay(1500, TimeUnit.MILLISECONDS)
                    .doOnComplete(io.reactivex.functions.Action { EventBus.getInstance().post(ConnectionState.CLOSE_CONNECTION) })
                    .subscribe()
        }


        socket = null
    }

    // Returns the current or new socket, which may still be opening. With no socket it builds one;
    // a socket that is NOT_YET_CONNECTED is left alone; one that is CLOSING or CLOSED is replaced.
    // An open socket is kept: if subscribed, WAS_CONNECTED is posted, and if the state is
    // DISCONNECTED, connect(false) is tried again after 3 s.
    fun connect(reconnect: Boolean): SocketConnection? {
        // Stored before any branch, so even a call that leaves the socket alone changes whether
        // onDisconnected will reconnect later.
        reconnectRequested = reconnect
        if (socket != null) {
            socket!!.setReconnect(reconnect)
        }
        timber.log.Timber.e("INIT WEBSOCKET CONNECTION")
        if (socket == null) {
            createSocket(reconnect)
        } else {
            if (socket!!.getState() == org.java_websocket.enums.ReadyState.NOT_YET_CONNECTED) {
                timber.log.Timber.e("SOCKET NOT NULL N NOT YET CONNECTED")
            } else {
                if (socket!!.getState() != org.java_websocket.enums.ReadyState.OPEN) {
                    createSocket(reconnect)
                } else {
                    if (socket == null) {
                        createSocket(reconnect)
                    } else if (socket!!.getState() == org.java_websocket.enums.ReadyState.OPEN &&
                            connectionState == ConnectionState.SUBSCRIBED) {
                        timber.log.Timber.e("WAS CONNECTED")
                        EventBus.getInstance().post(ConnectionState.WAS_CONNECTED)
                    } else if (connectionState == ConnectionState.DISCONNECTED &&
                            connectionState != ConnectionState.DISCONNECTING) {
                        // This retry, unlike the others in the class, does not look at the state
                        // again when the timer fires.
                        io.reactivex.Completable.complete().delay(3, TimeUnit.SECONDS)
                                .doOnComplete(io.reactivex.functions.Action { connect(false) })
                                .subscribe()
                    } else {
                        timber.log.Timber.d(("CONNECTION STATE: " + connectionState.name + " - "
                                + socket?.getState()?.name))
                    }
                    if (socket != null) {
                        timber.log.Timber.e("SOCKET NOT NULL N " + socket?.getState())
                    } else {
                        timber.log.Timber.e("SOCKET IS NULL 400")
                    }
                }
            }
        }

        // This is the same object held in the socket field, so currentSocket's assignment keeps it
        // unchanged.
        return socket
    }

    // Asks for a connection the way connect() does. The socket jobs, the screen-on receiver and
    // MainPresenter call it when the manager is DISCONNECTED.
    fun reconnect(reconnect: Boolean): SocketConnection? {
        return connect(reconnect)
    }

    fun onBackground(appState: LifecycleState) {

    }

    fun onForeground(appState: LifecycleState) {

    }

    // Runs from the response handler on a successful authentication reply; the data is not read. A
    // reply that arrives after the connection dropped or after disconnect is ignored, so no sync
    // starts on a dead socket.
    @SuppressLint("CheckResult")
    private fun onAuthenticated(data: Any) {
        timber.log.Timber.e("ON AUTHENTICATED")
        if (connectionState == ConnectionState.DISCONNECTING ||
                connectionState == ConnectionState.DISCONNECTED) {
            return
        }

        connectionState = ConnectionState.AUTHENTICATED

        syncMessages()


    }

    // Each call makes a new connection and replaces the field, so the previous socket is only
    // dropped, not closed, here. The response handler routes successful authentication and sync
    // replies; an error with code 3 posts the kicked team event and stops there, and any other
    // reply that is not a success schedules connect(false) after 3 s.
    fun createSocket(reconnect: Boolean) {
        val socketConnection = SocketConnection(socketUrl)
        socketConnection.setListener(object : SocketEventListener {
            override fun onOpen() {
                this@ChatSocketManager.onOpen()
            }

            override fun onError(exception: Exception) {
                this@ChatSocketManager.onError(exception)
            }

            override fun onDisconnected(code: Int, reason: String?) {
                // Only the socket currently held may report a close: a late close from a replaced
                // socket would otherwise set DISCONNECTED and null the field holding its
                // successor.
                if (socket === socketConnection) this@ChatSocketManager.onDisconnected(code, reason)
            }
        })
        socket = socketConnection
        // A new socket has sent nothing yet, so the resend passes on it may send every stored
        // message again.
        sentOnSocket.clear()
        socket?.setReconnect(reconnect)
        socket?.on(TYPE_RESPONSE, SocketMessageCallback callback@{ data ->
            try {
                timber.log.Timber.e("GET RESPONSE EVENT")
                timber.log.Timber.e("DATA: " + data.toString())
                val baseModel = gson
                        .adapter(BaseModel::class.java)
                        .fromJson(data as String)

                if (baseModel!!.type == STATUS_SUCCESS) {
                    if (baseModel.action == ACTION_AUTHENTICATION) {
                        onAuthenticated(data)
                    } else if (baseModel.action == ACTION_SYNC_MESSAGES) {
                        onSyncMessage(data)
                    }
                } else {
                    if (baseModel.type == STATUS_ERROR) {
                        val code = baseModel.code
                        // Example: an error reply with code 3 ends here without any reconnect;
                        // code 2 or a missing code falls through to the delayed connect(false).
                        if (code != null && code == 3) {
                            EventBus
                                .getInstance()
                                .post(TeamEvent.TeamEventType.kicked, TeamResponse())
                            return@callback
                        }
                    }
                    io.reactivex.Completable.complete().delay(3, TimeUnit.SECONDS)
                            .doOnComplete(io.reactivex.functions.Action { connect(false) })
                            .subscribe()
                }
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
        })

        timber.log.Timber.e("SOCKET STATE: ${socket?.getState()}")
        // Set before connect() is called, so an onOpen that arrives quickly moves the state on
        // from CONNECTING rather than being overwritten.
        connectionState = ConnectionState.CONNECTING

        EventBus.getInstance().post(ConnectionState.CONNECTING)

        try {
            timber.log.Timber.e("CONNECTING SOCKET")
            socket?.connect()
        } catch (ex: Exception) {
            // If starting the connection throws, CLOSE_CONNECTION is posted after 1.5 s and
            // connectionState stays CONNECTING.
            io.reactivex.Completable.complete().delay(1500, TimeUnit.MILLISECONDS)
                    .doOnComplete(io.reactivex.functions.Action { EventBus.getInstance().post(ConnectionState.CLOSE_CONNECTION) })
                    .subscribe()

        }

    }

    // Active threads are kept by the MessageProcessor, so adding or clearing them here only
    // forwards the call.
    fun addActiveThread(serverId: String) {
        timber.log.Timber.e("ADD THREAD ID ACTIVE: $serverId")
        if (incomingManager != null) {
            incomingManager.setActiveThread(serverId)
        } else {
            timber.log.Timber.e("INCOMING MESSAGE MANAGER IS NULL")
        }
    }

    fun removeAllActiveThreads() {
        timber.log.Timber.e("REMOVE ALL ACTIVE THREAD")
        if (incomingManager != null) {
            incomingManager.clearActiveThread()
        } else {
            timber.log.Timber.e("INCOMING MESSAGE MANAGER IS NULL")
        }
    }

    // Serialises the message as a WSMessage and emits it only on an open socket. A socket that
    // exists but isn't open only gets a log line, and the id stays out of sentOnSocket so a later
    // resend pass tries it again; with no socket, connect(false) is asked for one.
    fun sendMessage(message: Message, userId: String, type: Int) {
        if (socket != null)
            if (socket!!.getState() == org.java_websocket.enums.ReadyState.OPEN) {

                val name = prefs.getString("USER_NAME")
                // The "app" attribute carries userId only for messages that have a fromAppId.
                val attributes = MessageAttribute(name, StringUtils.hasMentionTokens(message.message),
                        app = if (message.fromAppId != null) userId else null)
                val body = MessageBodyMapper.toMessageBody(message)
                val sendMessageModel = WSMessage(attributes, userId, body)

                sendMessageModel.id = message.id

                // Only types 1, 2 and 5 are mapped; any other value leaves the type WSMessage was
                // built with.
                when (type) {
                    1 -> sendMessageModel.type = MessageProcessor.personalType
                    2 -> sendMessageModel.type = MessageProcessor.groupType
                    5 -> sendMessageModel.type = MessageProcessor.castType
                }

                val messageQuote = message.messageQuote
                if (messageQuote != null) {
                    // A quote head uses head type 1 and carries the quoted message's server id and
                    // local id.
                    val head = MessageHead(
                            1,
                            messageQuote.fromUser.id,
                            MessageAttribute(
                                    messageQuote.fromUser.name,
                                    message.isMentioned
                            ),
                            MessageBodyMapper.quoteToMessageBody(messageQuote),
                            messageQuote.serverId,
                            messageQuote.id
                    )
                    sendMessageModel.head = head
                }

                // A forward head uses type 2 and is assigned after the quote head, so a message
                // that is both quoted and forwarded is sent with the forward head only.
                if (!TextUtils.isEmpty(message.forwardedFrom)) {
                    val head = MessageHead(
                            type = 2,
                            from = message.forwardedFromUser?.id ?: "",
                            attr = MessageAttribute(
                                    message.forwardedFrom ?: "",
                                    message.isMentioned
                            )
                    )
                    sendMessageModel.head = head
                }

                val socketMessage = gson.adapter(WSMessage::class.java).toJson(sendMessageModel)
                timber.log.Timber.e(socketMessage)

                try {
                    socket!!.emit(TYPE_MESSAGE, socketMessage)
                    // The id is recorded only after emit returns without an exception, so a failed
                    // send stays eligible for resending.
                    sentOnSocket.add(message.id)
                } catch (ex: org.java_websocket.exceptions.WebsocketNotConnectedException) {
                    io.reactivex.Completable.complete().delay(3, TimeUnit.SECONDS)
                            .doOnComplete(io.reactivex.functions.Action { if (connectionState != ConnectionState.DISCONNECTING) connect(false) })
                            .subscribe()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            } else {
                timber.log.Timber.e("SOCKET NOT OPEN")
            }
        else {
            connect(false)
            timber.log.Timber.e("SOCKET IS NULL")
        }

    }

    // A resend pass (end of sync, subscription, the open chat) sends a message only if this
    // socket hasn't taken it yet, so each unsent message goes out once.
    fun resendMessage(message: Message, userId: String, type: Int) {
        // The check and the send are both done while holding the set's lock, so two resend passes
        // running at the same time cannot both pass the check for the same id.
        synchronized(sentOnSocket) {
            if (!sentOnSocket.contains(message.id)) sendMessage(message, userId, type)
        }
    }

    // Sends acks on the io scheduler, and only when the socket is open; otherwise the call does
    // nothing and schedules no reconnect. Only the first element of each pair is used, and empty
    // ids are dropped.
    @SuppressLint("CheckResult")
    fun sendAck(messageIds: List<out androidx.core.util.Pair<String, String>>, ackStatus: String) {
        if (socket != null)
            if (socket!!.getState() == org.java_websocket.enums.ReadyState.OPEN)
                try {
                    if (ackManager != null) {
                        // Example: [("a","x"), ("","y")] becomes ["a"]; if every id is empty,
                        // toList still emits an empty list and ackManager.sendAck is called with
                        // it.
                        io.reactivex.Flowable.just(messageIds)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .flatMapIterable(io.reactivex.functions.Function<List<androidx.core.util.Pair<String, String>>, List<androidx.core.util.Pair<String, String>>> { it })
                        .map(io.reactivex.functions.Function<androidx.core.util.Pair<String, String>, String> { it.first })
                        .filter(io.reactivex.functions.Predicate<String> { it.length > 0 })
                        .toList()
                        .map(io.reactivex.functions.Function<List<String>, Int> {
                            ackManager.sendAck(it, ackStatus)
                            0
                        })
                        .subscribe(io.reactivex.functions.Consumer<Int> { timber.log.Timber.e("SEND ACK SUCCEED") },
                            io.reactivex.functions.Consumer<Throwable> { timber.log.Timber.e(it) })
                    } else {
                        timber.log.Timber.e("ACK MANAGER IS NULL")
                    }
                } catch (exception: Exception) {
                    timber.log.Timber.e(exception)
                }

    }

    // Delegates to the MessageProcessor, which keeps the set of active threads that
    // addActiveThread fills.
    fun isThreadActive(userId: String): Boolean {
        return incomingManager.isActiveThread(userId)
    }

    // Loads recent chats over HTTP rather than the socket; nothing runs until the returned Single
    // is subscribed. Each entry's message gets the peer's name, id, deleted flag and unread count
    // before parsing, and every entry is returned, parsed or not.
    fun getRecentChats(lastMessage: Message, isLazyLoad: Boolean, lastSync: String): io.reactivex.Single<List<RecentChatResponse>> {
        return apiHelper.getRecentChats()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .flatMapIterable(io.reactivex.functions.Function<ListDataResponse<RecentChatResponse>, List<RecentChatResponse>> { it.data })
            .map(io.reactivex.functions.Function<RecentChatResponse, RecentChatResponse> mapper@{
                // With the groups-only filter, an entry whose last message has a "p-" prefix is
                // returned as is and its message is not parsed.
                if (lastSync == Constants.RecentChatFilter.getGroupsOnly()) {
                    if (it.message != null && MessageIdUtils.getPrefix(it.message!!.id) == "p-") {
                        timber.log.Timber.e("NOT GET RECENT CHATS")
                        return@mapper it
                    }
                }
                val message = it.message
                if (message != null) {
                    message.userName = it.name
                    message.userId = it.peer
                    message.isDeletedUser = it.isDeleted
                    message.isFromServer = true
                    message.threadUnreadCount = it.unreadCount
                    incomingManager.parseMessage(
                        message,
                        prefs.getString("USER_ID") == message.from, false
                    )
                }
                it
            })
            .toList()
    }

    // Fetches a page of older messages for one thread over the socket. A response handler is added
    // before the request is emitted so the reply can't be missed; replies with other actions are
    // ignored by it. The thread's has_more_chat_to_load column is updated from the reply, each
    // parsed message is emitted, and the stream completes.
    fun getOldestMessages(userId: String, lastMessageId: Int, lastSync: String): io.reactivex.Flowable<Message> {
        return io.reactivex.Flowable.create(io.reactivex.FlowableOnSubscribe<Message> { emitter ->
            if (socket != null && socket!!.getState() == org.java_websocket.enums.ReadyState.OPEN) {
                    try {
                        val request = SyncMessageRequest.newGetOldestMessagesFromServerRequest(IdGenerator.newId().toString(), userId, lastMessageId, lastSync)
                        timber.log.Timber.e(gson.adapter(SyncMessageRequest::class.java).toJson(request))
                        socket!!.on(TYPE_RESPONSE) { data ->
                            try {
                                timber.log.Timber.e("GET RESPONSE EVENT")

                                timber.log.Timber.e(data as String)
                                val baseModel = gson
                                        .adapter(BaseModel::class.java)
                                        .fromJson(data)


                                if (baseModel!!.action == ACTION_GET_CHATS) {
                                    timber.log.Timber.e("GET RESPONSE GET CHATS ACTION")
                                    try {
                                        val syncMessageModel = gson
                                                .adapter(SyncMessageModel::class.java)
                                                .fromJson(data)

                                        val syncMessageData = syncMessageModel!!.data

                                        if (baseModel.type == STATUS_SUCCESS) {
                                            timber.log.Timber.e("GET SUCCESS RESPONSE")
                                            if (incomingManager != null) {
                                                // The has-more flag is written before the items are
                                                // parsed, so it is stored even when the page turns
                                                // out to be empty.
                                                messageDao.updateThreadColumn(userId,
                                                        "has_more_chat_to_load", syncMessageData.isHasMore)

                                                // An empty successful page ends the stream with an
                                                // error instead of completing.
                                                if (syncMessageData.items.size > 0) {
                                                    for (message in syncMessageData.items) {
                                                        message.isFromServer = true
                                                        val newMessage = incomingManager.parseMessage(message,
                                                                prefs.getString("USER_ID") == message.from, true)
                                                        if (newMessage != null) {
                                                            emitter.onNext(newMessage)
                                                        }
                                                    }

                                                    timber.log.Timber.e("COMPLETED LOAD MESSAGE")

                                                    emitter.onComplete()
                                                } else {
                                                    emitter.onError(Throwable(""))
                                                }
                                            } else {
                                                emitter.onError(Throwable(""))
                                            }
                                        } else {
                                            emitter.onError(Throwable(baseModel.type))
                                        }
                                    } catch (ex: IOException) {
                                        ex.printStackTrace()
                                        emitter.onError(ex)
                                    } catch (sqlException: SQLException) {
                                        sqlException.printStackTrace()
                                        emitter.onError(sqlException)
                                    } catch (exception: Exception) {
                                        emitter.onError(exception)
                                    }

                                }
                            } catch (ex: IOException) {
                                ex.printStackTrace()
                                emitter.onError(ex)
                            } catch (exception: Exception) {
                                emitter.onError(exception)
                            }
                        }

                        try {
                            socket!!.emit(TYPE_REQUEST, gson.adapter(SyncMessageRequest::class.java).toJson(request))
                        } catch (ex: org.java_websocket.exceptions.WebsocketNotConnectedException) {
                            // When the emit finds the socket closed, a reconnect is scheduled, but
                            // this emitter gets neither onComplete nor onError.
                            io.reactivex.Completable.complete().delay(3, TimeUnit.SECONDS)
                                    .doOnComplete(io.reactivex.functions.Action { if (connectionState != ConnectionState.DISCONNECTING) connect(false) })
                                    .subscribe()
                        } catch (ex: Exception) {
                            emitter.onError(ex)
                            ex.printStackTrace()
                        }
                    } catch (exception: Exception) {
                        emitter.onError(exception)
                    }

            } else
                emitter.onError(Exception("-"))
        }, io.reactivex.BackpressureStrategy.BUFFER)
    }


    // Same request and reply handling as getOldestMessages, with the around-result request built
    // from loadMode, forward and nextSyncIsTop. Items are also marked isFromApi, no thread column
    // is updated, and with no open socket the stream completes empty instead of failing.
    fun getAroundMessages(userId: String, lastMessageId: Int, lastSync: String,
                          loadMode: Int, forward: Int, nextSyncIsTop: Boolean): io.reactivex.Flowable<Message> {
        return io.reactivex.Flowable.create(io.reactivex.FlowableOnSubscribe<Message> { emitter ->
            if (socket != null && socket!!.getState() == org.java_websocket.enums.ReadyState.OPEN) {
                    val request = SyncMessageRequest.newGetAroundResultMessagesFromServerRequest(IdGenerator.newId().toString(), userId, lastMessageId, lastSync, loadMode, forward, nextSyncIsTop)
                    timber.log.Timber.e(gson.adapter(SyncMessageRequest::class.java).toJson(request))
                    socket!!.on(TYPE_RESPONSE) { data ->
                        try {
                            timber.log.Timber.e("GET RESPONSE EVENT")
                            val baseModel = gson
                                    .adapter(BaseModel::class.java)
                                    .fromJson(data as String)


                            if (baseModel!!.action == ACTION_GET_CHATS) {
                                try {
                                    val syncMessageModel = gson
                                            .adapter(SyncMessageModel::class.java)
                                            .fromJson(data)

                                    val syncMessageData = syncMessageModel!!.data

                                    if (baseModel.type == STATUS_SUCCESS) {
                                        if (incomingManager != null) {

                                            if (syncMessageData.items.size > 0) {
                                                for (message in syncMessageData.items) {
                                                    message.isFromApi = true
                                                    message.isFromServer = true
                                                    val newMessage = incomingManager.parseMessage(message,
                                                            prefs.getString("USER_ID") == message.from, true)
                                                    if (newMessage != null) {
                                                        emitter.onNext(newMessage)
                                                    }
                                                }
                                                emitter.onComplete()
                                            } else if (loadMode == defaultZero) {
                                                emitter.onComplete()
                                            } else {
                                                emitter.onError(Throwable(""))
                                            }
                                        } else {
                                            emitter.onError(Throwable(""))
                                        }
                                    } else {
                                        emitter.onError(Throwable(baseModel.type))
                                    }
                                } catch (ex: IOException) {
                                    ex.printStackTrace()
                                    emitter.onError(ex)
                                }

                            }
                        } catch (ex: IOException) {
                            ex.printStackTrace()
                            emitter.onError(ex)
                        }
                    }

                    try {
                        socket!!.emit(TYPE_REQUEST, gson.adapter(SyncMessageRequest::class.java).toJson(request))
                    } catch (ex: org.java_websocket.exceptions.WebsocketNotConnectedException) {
                        io.reactivex.Completable.complete().delay(3, TimeUnit.SECONDS)
                                .doOnComplete(io.reactivex.functions.Action { if (connectionState != ConnectionState.DISCONNECTING) connect(false) })
                                .subscribe()
                    } catch (ex: Exception) {
                        emitter.onError(ex)
                        ex.printStackTrace()
                    }
            } else
                emitter.onComplete()
        }, io.reactivex.BackpressureStrategy.BUFFER)
    }

    // Local search only; the repository gets the MessageProcessor, and the socket is not used.
    fun searchMessages(query: String, chatId: String): io.reactivex.Single<ListDataResponse<SearchMessageModel>> {
        return this.chatDao.searchMessages(this.incomingManager, query, chatId)
    }

    // Closes the connection on purpose. Subscriptions are detached and nulled even when detaching
    // fails, and the state becomes DISCONNECTING so that the delayed reconnects that check it, and
    // any late onOpen, do nothing. A live socket is closed with code 1000 and the reason's name,
    // which onDisconnected reads; one that is already closing or closed, or missing, just gets
    // CLOSE_CONNECTION posted.
    fun disconnect(reason: CloseReason) {
        if (socket != null)
            try {
                if (subscription != null)
                    try {
                        try {
                            timber.log.Timber.e("UNSUBSCRIBE")
                            if (socket!!.getChannels() != null)
                                socket!!.getChannels().clear()
                            subscription!!.unsubscribe()
                            sessionSubscription!!.unsubscribe()
                        } catch (e2: Exception) {
                            e2.printStackTrace()
                        }

                    } finally {
                        // Nulled in finally, so a later unsubscribe or disconnect skips the detach
                        // step even if this one threw.
                        subscription = null
                        sessionSubscription = null
                    }
                timber.log.Timber.e("DISCONNECT")
                connectionState = ConnectionState.DISCONNECTING
                if (socket != null)
                    if (socket!!.getState() != org.java_websocket.enums.ReadyState.CLOSED && socket!!.getState() != org.java_websocket.enums.ReadyState.CLOSING)
                        socket!!.disconnect(1000, reason.name)
                    else
                        EventBus.getInstance().post(ConnectionState.CLOSE_CONNECTION)
                else
                    EventBus.getInstance().post(ConnectionState.CLOSE_CONNECTION)
            } catch (e1: Exception) {
                e1.printStackTrace()
                timber.log.Timber.e(e1)
                // If anything here throws, the state is left as DISCONNECTED rather than
                // DISCONNECTING.
                connectionState = ConnectionState.DISCONNECTED
            }

        else {
            connectionState = ConnectionState.DISCONNECTING
            EventBus.getInstance().post(ConnectionState.CLOSE_CONNECTION)
        }
    }

    // The name is sent as the close reason and compared in onDisconnected: APP_RESTART posts
    // CLOSE_CONNECTION instead of reconnecting, and APP_KILLED blocks the reconnect after an
    // abnormal close.
    enum class CloseReason {
        APP_RESTART,
        APP_KILLED
    }

    enum class AppState {
        ENTERING_EMAIL_ADDRESS_STATE,
        VERIFICATION_STATE,
        LOGIN_STATE,
        BACKGROUND_STATE,
        PUSH_NOTIF_STATE,
        FOREGROUND_STATE,
        STREAM_CLOSED_STATE,
        PUSH_MODE_STATE,
        TOKEN_REFRESH_STATE
    }

    enum class Presence { ONLINE, OFFLINE }

    // Protocol strings for event types, actions and statuses, matched exactly against the fields
    // of server replies; the private values are read-only through the getters below.
    companion object {
        private var ACTION_AUTHENTICATION = "authentication"
        private var ACTION_SYNC_MESSAGES = "sync-messages"
        private var ACTION_GET_CHATS = "get-chats"
        // Message type
        private var TYPE_MESSAGE = "message"
        private var TYPE_REQUEST = "request"
        private var TYPE_RESPONSE = "response"
        private var ACTION_ACK = "ack"
        private var STATUS_SUCCESS = "success"
        private var STATUS_ERROR = "error"
        /**
         * The loadMode for which getAroundMessages treats an empty successful reply as a normal
         * end.
         */
        private val DEFAULT_ZERO = 0
        private var DEFAULT_ONE = 1

        // Ack action
        val ackAction: String
            get() = ACTION_ACK

        // Authentication action
        val authenticationAction: String
            get() = ACTION_AUTHENTICATION
        // Error state
        val errorStatus: String
            get() = STATUS_ERROR
        // Get chats
        val getChatsAction: String
            get() = ACTION_GET_CHATS
        val defaultOne: Int
            get() = DEFAULT_ONE
        val defaultZero: Int
            get() = DEFAULT_ZERO
        // Request type
        val requestType: String
            get() = TYPE_REQUEST
        // Response type
        val responseType: String
            get() = TYPE_RESPONSE
        // Success state
        val successStatus: String
            get() = STATUS_SUCCESS
        // Sync message action
        val syncMessagesAction: String
            get() = ACTION_SYNC_MESSAGES

        /**
         * The around-message type that asks for the messages before the given one (the one shown
         * in the middle of the page after a jump).
         */
        val featureTopic: Int
            get() = DEFAULT_ONE
    }

}

/**
 * Base of the processors a ChatSocketManager owns (AckManager, MessageProcessor). Both are cached
 * in a WeakHashMap keyed by their manager, so the manager is held weakly here: a strong reference
 * from the cached value would keep its own key, and the entry, alive for ever.
 */
abstract class AbstractProcessor(socketManager: ChatSocketManager) {

    private val socketManagerRef = WeakReference(socketManager)

    /**
     * The manager this processor works for, or null once it has been collected.
     */
    protected val socketManager: ChatSocketManager?
        get() = socketManagerRef.get()
}
