/*
 * Routes incoming acknowledgement messages by their type string to handlers that update message
 * rows, read receipts, user-scoped preferences and threads, and post matching AckEvents on the
 * EventBus. A read ack from the server is answered by sending a read-ok ack back through sendAck
 * over the socket. Instances are cached per ChatSocketManager in getOrCreate, and equality follows
 * that manager, so callers holding the same socket manager share one set of handlers.
 */
package app.message.processor

import android.annotation.SuppressLint
import app.chat.job.UpdateReadJob
import com.squareup.moshi.Moshi
import org.java_websocket.enums.ReadyState
import timber.log.Timber
import me.galmevan.core.clusterws.model.AckMessage
import me.galmevan.core.clusterws.model.DataResponse
import me.galmevan.core.database.model.Receipt
import me.galmevan.core.database.receipt.ReceiptRepository
import me.galmevan.core.database.repository.conversation.ConversationRepository
import me.galmevan.core.database.repository.message.MessageRepository
import me.galmevan.core.util.DateUtils2 as DateUtils
import me.galmevan.core.util.NotificationHelper
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.events2.AckEvent
import me.galmevan.core.util.log.LogFile
import java.sql.SQLException
import java.util.Timer
import java.util.WeakHashMap
import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArraySet
import me.galmevan.core.database.model.Message

class AckManager(
    socketManager: ChatSocketManager,
    private val messageDao: MessageRepository,
    private val receiptDao: ReceiptRepository,
    private val threadDao: ConversationRepository,
    private val preferences: UserSessionManager,
    private val threadNotifier: NotificationHelper,
    private val serializer: Moshi
) : AbstractProcessor(
    socketManager
) {

    init {
        CopyOnWriteArraySet<Any>()
        Timer()
    }

    /**
     * Matching uses string equality on ack.type, so a null ack or an unknown type does nothing.
     * Only read acks use the local flag. Every SQLException or other Exception from a handler is
     * printed here and never propagates to the caller.
     */
    fun handleResponse(response: DataResponse, local: Boolean) {

        try {
            val ack: AckMessage? = response.ack
            if (ack != null) {
                if (ack.type == readType) {
                    handleRead(ack, local)
                } else if (ack.type == sentType) {
                    handleSent(ack)
                } else if (ack.type == deliveredType) {
                    handleDelivered(ack)
                } else if (ack.type == readOkType) {
                    handleReadOk(ack)
                } else if (ack.type == errorType) {
                    handleError(ack)
                }
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Only the first id is marked failed. The event is posted before the update. first() on an
     * empty list throws, and the empty catch swallows that and any other failure.
     */
    private fun handleError(message: AckMessage) {
        try {
            EventBus.getInstance().post(AckEvent.AckEventType.error, message)
            messageDao.updateSentStatus(message.id.first(), Message.STATUS_SEND_FAILED)
        } catch (e: Exception) {

        }

    }

    /**
     * ids and serverID are read by the same index i, so serverID[i] belongs to id[i]. Each sent
     * message gets STATUS_SENT, its server_id and the ack's timestamp.
     */
    private fun handleSent(message: AckMessage) {
        try {
            EventBus.getInstance().post(AckEvent.AckEventType.sent, message)
            val messageCount = message.id.size
            for (i in 0 until messageCount) {
                val seq = messageDao.getLastMessageSeq(message.id[i])
                // Messages whose last sequence reads 7 keep their current fields untouched.
                if (seq != null && seq == 7){
                    continue
                }

                messageDao.updateSentStatus(message.id[i], Message.STATUS_SENT)
                messageDao.updateMessageField(message.id[i], "server_id", message.serverID[i])
                messageDao.updateMessageField(message.id[i], "timestamp", message.timestamp)

            }
            // The stored marker only moves forward. With a stored timestamp of 100, an ack at 150
            // saves its last server ID and 150, while an ack at 90 leaves both values alone.
            if (!message.id.isEmpty() && message.timestamp > preferences.getScopedLong("LAST_MESSAGE_TIMESTAMP")) {
                preferences.putUserScopedString(
                    "LAST_MESSAGE_ID",
                    message.serverID[message.serverID.size - 1],
                    ""
                )
                preferences.putScopedLong(
                    "LAST_MESSAGE_TIMESTAMP",
                    message.timestamp
                )
            }

            Timber.d("mark %s as sent", message.id)
        } catch (e: SQLException) {
            Timber.e(e)
        }
    }

    @Throws(SQLException::class)
    private fun handleDelivered(message: AckMessage) {
        // Delivery acks are ignored.
    }

    /**
     * A read ack from the server (local false) records receipts. A local one only refreshes the
     * message's thread and clears notification 0.
     */
    @SuppressLint("CheckResult")
    private fun handleRead(message: AckMessage, local: Boolean) {
        if (!local) {

            try {

                // The receipts, the read event and the read-ok reply all run inside one batch
                // task. If a receipt insert throws SQLException, no event or reply is sent and
                // UpdateReadJob is scheduled with the same ack instead. hasPendingMessage runs
                // only for receipts that addReceipt reports as newly added.
                messageDao.messageDao.callBatchTasks(object : Callable<Void> {
                    @Throws(SQLException::class)
                    override fun call(): Void? {
                        for (s in message.id) {

                            val added = receiptDao.addReceipt(Receipt(s, message.from, message.timestamp))
                            if (added) {
                                messageDao.hasPendingMessage(s, message.from)
                            }
                        }

                        EventBus.getInstance().post(AckEvent.AckEventType.read, message)
                        sendAck(message.serverID, readOkType)

                        return null
                    }
                })
            } catch (e: SQLException) {
                UpdateReadJob.scheduleUpdate(message, local)
            }


        } else {
            // Only the first id is looked up. A missing message or thread is logged and skipped.
            val messageModel = messageDao.findMessageById(message.id.get(0))
            if (messageModel != null) {
                val threadModel = threadDao.findThreadById(messageModel.threadID)

                if (threadModel != null) {
                    threadDao.updateThread(threadModel)

                    threadNotifier.cancel(0)
                } else {
                    Timber.e("THREAD IS NULL")
                }
            } else {
                Timber.e("MESSAGE IS NULL")
            }
        }
    }

    /**
     * Each server ID is updated on its own, so a failed row is printed and the rest still get
     * STATUS_SEND_READ.
     */
    private fun handleReadOk(message: AckMessage) {
        for (id in message.serverID) {
            try {
                messageDao.updateSentStatusByServerId(id, Message.STATUS_SEND_READ)
            } catch (e: SQLException) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Equality and hashCode both rest on the inherited socketManager, matching the key used by
     * getOrCreate's cache.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        val that = o as AckManager
        return socketManager == that.socketManager
    }

    override fun hashCode(): Int {
        return socketManager?.hashCode() ?: 0
    }

    /**
     * Sends only when the socket exists and is OPEN. Otherwise the ack is dropped without logging
     * or retry. The JSON carries the given type, the ids as serverID and the current time.
     */
    fun sendAck(ackIds: List<String>, ackType: String) {
        if (socketManager?.socket != null) {
            if (socketManager?.socket?.state == ReadyState.OPEN) {
                val ack = AckMessage()
                ack.type = ackType
                ack.serverID = ackIds
                ack.timestamp = DateUtils.toTimestamp(System.currentTimeMillis())
                val json = serializer.adapter(AckMessage::class.java).toJson(ack)

                // The socket is checked again here, because it may have become null after the
                // first check. That case is only logged.
                if (socketManager?.socket != null) {
                    Timber.e("SEND ACK: $json")
                    try {
                        // The emit goes through currentSocket on ackAction. Any exception from
                        // emitting or logging is printed and not rethrown.
                        socketManager?.currentSocket?.emit(ChatSocketManager.ackAction, json)
                        socketManager?.context?.let { LogFile.log(it,"ACK MANAGER 158", "SEND ACK: $json", this.hashCode()) }
                    } catch (nullPointerException: Exception) {
                        nullPointerException.printStackTrace()
                    }

                } else {
                    socketManager?.context?.let { LogFile.log(it,"ACK MANAGER 162", "CANT SEND ACK: SOCKET IS NULL", this.hashCode()) }
                }

            }
        }


    }

    companion object {


        /**
         * Compared against AckMessage.type in handleResponse. The read-ok string is also what
         * sendAck puts on replies to read acks.
         */
        val sentType = "sent"
        val deliveredType = "delivered"
        val readType = "read"
        val readOkType = "read-ok"
        val errorType = "error"

        private val instances = WeakHashMap<ChatSocketManager, AckManager>()
        /**
         * Synchronized, so concurrent callers with the same socket manager get the same instance.
         * When one is already cached, the other arguments are ignored, and the first call's
         * repositories and serializer stay in use.
         */
        @Synchronized
        fun getOrCreate(
            socketManager: ChatSocketManager,
            messageDao: MessageRepository,
            receiptDao: ReceiptRepository,
            threadDao: ConversationRepository,
            preferences: UserSessionManager,
            threadNotifier: NotificationHelper,
            serializer: Moshi
        ): AckManager {

            var instance: AckManager? = instances[socketManager]
            if (instance == null) {
                instance = AckManager(
                    socketManager,
                    messageDao,
                    receiptDao,
                    threadDao,
                    preferences,
                    threadNotifier,
                    serializer
                )
                instances[socketManager] = instance
            }

            return instance
        }
    }
}
