/*
 * Stores chat messages and their threads in the local database and calls the server for unread
 * status, translation, media pages and search. It also turns saves into events and notifications.
 * Reads are Singles or Flowables that query once on the helper's scheduler. Every save goes
 * through writeMessage, which adds the thread when it is new, stores the message once and moves
 * the thread's latest-message columns forward. Live saves then update the unread columns and
 * either post to the event bus or count and show a notification. Finished downloads are copied
 * into media storage off the main thread.
 */
package me.galmevan.core.database.repository.message

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.text.TextUtils
import android.util.Pair
import app.media.MediaStorage
import app.message.processor.MessageProcessor
import app.network.di.ApiService
import com.j256.ormlite.stmt.SelectArg
import com.liulishuo.okdownload.DownloadSerialQueue
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.OkDownload
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener1
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist
import com.medupmessenger.R
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.sql.SQLException
import java.util.Locale
import java.util.concurrent.Callable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executor
import me.galmevan.core.clusterws.model.MessageModel
import me.galmevan.core.clusterws.model.SearchMessageModel
import me.galmevan.core.database.DaoProvider
import me.galmevan.core.database.DatabaseHelperImpl
import me.galmevan.core.database.dao.ConversationThreadDao
import me.galmevan.core.database.dao.MessageDao
import me.galmevan.core.database.dao.MessageQuoteDao
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.Message
import me.galmevan.core.database.model.MessageQuote
import me.galmevan.core.database.model.User
import me.galmevan.core.network.model.response.ListDataResponse
import me.galmevan.core.network.model.response.TranslationResponse
import me.galmevan.core.network.model.response.UnreadMessageResponse
import me.galmevan.core.util.NotificationHelper
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.events2.ConversationEvent
import timber.log.Timber

/**
 * Message repository over the ORMLite database opened for the stored USER_ID, like the other
 * repositories. Several interface names do not say what their callers use them for; the comment on
 * each method below gives the behaviour the call sites rely on. Values that reach new SQL here are
 * bound as arguments (SelectArg).
 *
 * It also follows the shared-media downloads: tasks handed to registerDownloadListener are tracked
 * by their tag, the message id, and the download queue reports to this repository, which moves a
 * finished file into media storage, writes the media status and tells the MessageListeners.
 */
class MessageRepositoryImpl(
    context: Context,
    private val apiService: ApiService,
    private val notificationHelper: NotificationHelper,
    private val prefs: UserSessionManager,
    private val mediaStorage: MediaStorage,
    private val resources: Resources,
    private val downloadQueue: DownloadSerialQueue,
) : MessageRepository {

    /**
     * Resolved once at construction: the DAOs, the scheduler and the executor below all come from
     * this helper. A later change of the stored USER_ID therefore does not move this instance to
     * another database.
     */
    private val databaseHelper: DaoProvider = DatabaseHelperImpl.getInstance(context, prefs.getScopedString(KEY_USER_ID))
    private val dhMessages: MessageDao = databaseHelper.messageDao
    private val dhThreads: ConversationThreadDao = databaseHelper.conversationThreadDao
    private val dhQuotes: MessageQuoteDao = databaseHelper.messageQuoteDao

    /**
     * Copy-on-write, so the download callbacks can iterate it while listeners are added or removed
     * from other threads, without ConcurrentModificationException.
     */
    private val messageListeners = CopyOnWriteArraySet<MessageListener>()

    /**
     * Downloads started from the shared-media screens, keyed by message id (the task tag).
     */
    private val downloads = ConcurrentHashMap<String, DownloadTask>()
    /**
     * One listener for the whole queue. It finds the message of each callback through the task's
     * tag, so one instance serves every tracked download.
     */
    private val downloadListener = MediaDownloadListener()

    override fun getExecutor(): Executor = databaseHelper.queryExecutor

    /**
     * The same scheduler that every query Single and Flowable here subscribes on.
     */
    override fun getScheduler(): Scheduler = databaseHelper.scheduler

    override fun getMessageDao(): MessageDao = dhMessages

    @Throws(SQLException::class)
    override fun removeMessagesByThread(threadId: String) {
        dhMessages.deleteMessagesBySource(threadId)
    }

    /**
     * Called by the chat screens when they show an incoming message that was not seen yet: every
     * stored incoming message that is not marked seen is marked seen.
     */
    @Throws(SQLException::class)
    override fun clearMessages() {
        // A single UPDATE across all threads. The two conditions go onto the where stack, and
        // and(2) joins them, so only incoming rows that are still unseen are written.
        val builder = dhMessages.updateBuilder()
        builder.updateColumnValue(Message.HAS_SEEN, arg(true))
        val where = builder.where()
        where.eq(Message.INOUT_TYPE, Message.RECEIVED_CHAT)
        where.eq(Message.HAS_SEEN, arg(false))
        where.and(2)
        builder.update()
    }

    /**
     * The local search of one thread (the caller has already doubled the quotes of the query),
     * newest first.
     */
    override fun fetchMessagesPage(threadId: String, query: String): Single<List<Message>> =
        Single.fromCallable(Callable<List<Message>> {
            dhMessages.searchMessages(threadId, query)
        }).subscribeOn(databaseHelper.scheduler)

    /**
     * Every outgoing message the server has not acknowledged yet, in every thread, oldest first:
     * the messages to send again once the socket is back. Media messages wait until their upload
     * has completed.
     */
    override fun observeMessages(): Flowable<List<Message>> =
        Flowable.fromCallable(Callable<List<Message>> { queryUnsent(null) })
            .subscribeOn(databaseHelper.scheduler)

    /**
     * Incoming messages of the thread that have a server id and whose read receipt the server has
     * not confirmed yet (sent status other than STATUS_SEND_READ); SendReadReceiptJob sends read
     * acks for them.
     */
    override fun observeMessagesOfThread(threadId: String): Flowable<List<Message>> =
        Flowable.fromCallable(Callable<List<Message>> { dhMessages.getPendingMessages(threadId) })
            .subscribeOn(databaseHelper.scheduler)

    /**
     * The thread's outgoing messages still waiting for the server, oldest first.
     */
    override fun observeUnsentMessages(threadId: String): Flowable<List<Message>> =
        Flowable.fromCallable(Callable<List<Message>> { queryUnsent(threadId) })
            .subscribeOn(databaseHelper.scheduler)

    /**
     * The thread's outgoing messages whose send failed, or whose media upload failed, oldest
     * first.
     */
    override fun observeFailedMessages(threadId: String): Flowable<List<Message>> =
        Flowable.fromCallable(Callable<List<Message>> {
            // ORMLite builds where clauses on a stack. The two eq calls push two clauses; or()
            // takes the two clauses built as its own arguments and pushes one; and(3) then joins
            // these three. Adding or removing a condition means changing that count.
            val builder = dhMessages.queryBuilder().orderBy(Message.TIME, true)
            val where = builder.where()
            where.eq(Message.THREAD_ID, arg(threadId))
            where.eq(Message.INOUT_TYPE, Message.SENT_CHAT)
            where.or(
                where.eq(Message.SENT_STATUS, Message.STATUS_SEND_FAILED),
                where.eq(Message.MEDIA_UPLOAD_DOWNLOAD_STATUS, Message.STATUS_UPLOAD_OR_DOWNLOAD_FAILED),
            )
            where.and(3)
            // fromCallable queries once per subscription. The Flowable emits this single list and
            // completes; it does not watch the table for later changes.
            builder.query()
        }).subscribeOn(databaseHelper.scheduler)

    /**
     * Never empty: with no stored message it gives Message("") (see MessageDao.getLatestMessage).
     */
    override fun fetchLatestMessage(): Single<Message> =
        Single.fromCallable(Callable<Message> { dhMessages.getLatestMessage() })
            .subscribeOn(databaseHelper.scheduler)

    /**
     * Asks the server which of these accounts have unread messages.
     */
    override fun fetchUnreadMessages(ids: List<String>): Single<List<UnreadMessageResponse>> =
        apiService.getUnreadMessageStatus(ids).subscribeOn(Schedulers.io())

    /**
     * Translates the message text into the device language; the source language is left for the
     * server to detect. The translation endpoint takes only text and languages, so the message and
     * sender ids are not sent.
     */
    override fun translateMessage(messageId: String, senderId: String, content: String): Single<TranslationResponse> =
        apiService.fullTranslate(content, null, Locale.getDefault().language).subscribeOn(Schedulers.io())

    /**
     * Null when no row has this id or the lookup fails.
     */
    override fun findMessageById(messageId: String): Message? = try {
        // queryForId gives null for an unknown id. Only SQLException is caught, so any other
        // failure still reaches the caller.
        dhMessages.queryForId(messageId)
    } catch (e: SQLException) {
        Timber.e(e)
        null
    }

    /**
     * The only caller, the cancel button of a shared-media item, passes a message id: the download
     * of that message's media is stopped. A running task ends with EndCause.CANCELED, which resets
     * the media status through the download listener; with no task running the status is reset
     * here.
     */
    override fun markAsRead(messageId: String) {
        // The entry is removed rather than read, so the taskEnd that cancel triggers finds no
        // entry and its own remove does nothing.
        val task = downloads.remove(messageId)
        if (task != null) {
            task.cancel()
        } else {
            try {
                // With no task running, the status is written here on the calling thread rather
                // than on the database scheduler.
                dhMessages.updateMediaStatus(messageId, Message.STATUS_DEFAULT)
            } catch (e: SQLException) {
                Timber.e(e)
            }
        }
    }

    /**
     * The thread's photos and videos (the media viewer's pages), oldest first; completes after the
     * last one. type is the thread's type, as the viewer passes it (MediaPreviewActivity).
     */
    override fun observeMessagesByType(threadId: String, type: Int): Flowable<Message> =
        Flowable.fromCallable(Callable<List<Message>> {
            val builder = dhMessages.queryBuilder().orderBy(Message.TIME, true)
            val where = builder.where()
            where.eq(Message.THREAD_ID, arg(threadId))
            where.`in`(Message.MESSAGE_TYPE, arg(5), arg(6))
            where.and(2)
            // flatMapIterable turns the one list into one emission per message, so a thread with
            // none completes without emitting.
            builder.query()
        }).subscribeOn(databaseHelper.scheduler).flatMapIterable { it }

    /**
     * The thread's messages timed after since (a timestamp), oldest first.
     */
    override fun observeMessagesSince(conversationThread: ConversationThread, since: Long): Flowable<Message> =
        Flowable.fromCallable(Callable<List<Message>> {
            // gt is strict, so a message timed exactly at since is not emitted. Passing the time
            // of the last message shown yields only newer ones.
            val builder = dhMessages.queryBuilder().orderBy(Message.TIME, true)
            val where = builder.where()
            where.eq(Message.THREAD_ID, arg(conversationThread.threadId))
            where.gt(Message.TIME, since)
            where.and(2)
            builder.query()
        }).subscribeOn(databaseHelper.scheduler).flatMapIterable { it }

    /**
     * One page of the thread's history before the timestamp before: at most rows messages, newest
     * first, after skipping the newest skip messages of that range.
     */
    override fun observeMessageRange(conversationThread: ConversationThread, before: Long, rows: Long, skip: Int): Flowable<Message> =
        Flowable.fromCallable(Callable<List<Message>> {
            // Sorting happens before limit and offset apply. For example, with rows = 20 and skip
            // = 40 the query returns the 41st to 60th newest messages before before. lt keeps a
            // message timed exactly at before out.
            val builder = dhMessages.queryBuilder().orderBy(Message.TIME, false)
            val where = builder.where()
            where.eq(Message.THREAD_ID, arg(conversationThread.threadId))
            where.lt(Message.TIME, before)
            where.and(2)
            builder.limit(rows).offset(skip.toLong())
            builder.query()
        }).subscribeOn(databaseHelper.scheduler).flatMapIterable { it }

    /**
     * The thread's media messages (image, video, audio, document), newest first. With
     * completedOnly, only those whose transfer completed, i.e. whose file was saved. The only
     * caller (MediaPresenter, reading the files already on disk) passes the thread id, true and
     * the thread type; messages are stored by thread id alone, so the type does not narrow the
     * query.
     */
    override fun observeMessagesFiltered(threadId: String, completedOnly: Boolean, threadType: Int): Flowable<Message> =
        Flowable.fromCallable(Callable<List<Message>> {
            val builder = dhMessages.queryBuilder().orderBy(Message.TIME, false)
            val where = builder.where()
            where.eq(Message.THREAD_ID, arg(threadId))
            where.`in`(Message.MESSAGE_TYPE, *MEDIA_TYPES)
            // The and count follows the conditions pushed: the thread and type conditions make 2,
            // and the status condition makes 3.
            if (completedOnly) {
                where.eq(Message.MEDIA_UPLOAD_DOWNLOAD_STATUS, Message.STATUS_COMPLETED_UPLOAD_OR_DOWNLOAD)
                where.and(3)
            } else {
                where.and(2)
            }
            builder.query()
        }).subscribeOn(databaseHelper.scheduler).flatMapIterable { it }

    /**
     * columnName is used as a column name as given, while the value and the id are bound through
     * SelectArg. An unknown id updates no row.
     */
    @Throws(SQLException::class)
    override fun updateMessageField(messageId: String, columnName: String, newValue: Any?) {
        val builder = dhMessages.updateBuilder()
        builder.updateColumnValue(columnName, arg(newValue))
        builder.where().eq(Message.ID, arg(messageId))
        builder.update()
    }

    override fun hasMessage(id: String): Boolean = try {
        // A database error is logged and reported as false, the same answer as a missing id.
        dhMessages.idExists(id)
    } catch (e: SQLException) {
        Timber.e(e)
        false
    }

    /**
     * Sets the sent status of the messages with this server id. AckManager passes the server ids
     * of a read-ok ack with STATUS_SEND_READ, so those incoming messages need no further read ack.
     */
    @Throws(SQLException::class)
    override fun updateSentStatusByServerId(serverId: String, status: Int): Int =
        dhMessages.updateSentStatusByServerId(serverId, status)

    /**
     * Sets the media status (upload/download state) of the message with this id, e.g.
     * STATUS_UPLOADING_OR_DOWNLOADING when a download is queued, STATUS_COMPLETED_UPLOAD_OR_DOWNLOAD
     * once the file is in place, STATUS_DEFAULT after a failed download.
     */
    @Throws(SQLException::class)
    override fun updateMediaStatus(messageId: String, mediaStatus: Int): Int =
        dhMessages.updateMediaStatus(messageId, mediaStatus)

    /**
     * Sets the sent status of the message with this id: AckManager passes STATUS_SENT for a sent
     * ack and STATUS_SEND_FAILED for an error ack.
     */
    @Throws(SQLException::class)
    override fun updateSentStatus(messageId: String, status: Int): Int =
        dhMessages.updateSentStatus(messageId, status)

    /**
     * Stores a message that has no thread to update (the upload path of MessageUploader). A row
     * with the same id is kept as it is. Returns true when the message was already stored.
     */
    @Throws(Exception::class)
    override fun verifyMessage(message: Message): Boolean = dhMessages.saveMessage(message)

    @Throws(SQLException::class)
    override fun saveQuote(quote: MessageQuote) {
        // Inserts the quote, or overwrites the row with the same id.
        dhQuotes.createOrUpdate(quote)
    }

    /**
     * The stored sent status of the message with this id, or null when there is no such message.
     * AckManager skips a sent ack for a message already at STATUS_SEND_READ.
     */
    @Throws(SQLException::class)
    override fun getLastMessageSeq(messageId: String): Int? = dhMessages.queryForId(messageId)?.status

    /**
     * Stores a message read from history: the message row (an existing row is kept), the thread
     * row when it is new, and the thread's latest message when this one is newer. No event and no
     * notification. text is the team id of the message: a message of a team other than the open
     * one is not written into this team's database. Returns 1 when a row was added, otherwise 0.
     */
    override fun saveMessage(conversationThread: ConversationThread, message: Message, text: String?, associatedUser: User?): Int =
        try {
            // writeMessage reports whether a new row went in. A duplicate, a message of another
            // team and a SQLException all give 0.
            if (writeMessage(conversationThread, message, text, associatedUser)) 1 else 0
        } catch (e: SQLException) {
            Timber.e(e)
            0
        }

    /**
     * Stores a live message as saveMessage does and announces it. shouldNotify is true when the
     * thread is on screen (MessageProcessor passes whether the thread is the active one, the send
     * path passes true): the open chat then gets the message through the event bus. Otherwise an
     * incoming message marks the thread's first unread message, adds one to the thread's unread count,
     * adds one to the account's NOTIF_MESSAGE_COUNTER and shows a notification unless the thread
     * is muted. The thread list is told in both cases. A message already stored is neither saved
     * again nor announced again (0 is returned).
     */
    override fun saveMessageAndNotify(
        conversationThread: ConversationThread,
        message: Message,
        text: String?,
        associatedUser: User?,
        shouldNotify: Boolean,
    ): Int = try {
        // Nothing below runs for a duplicate or for another team's message, so a message received
        // twice is never counted or announced twice.
        if (!writeMessage(conversationThread, message, text, associatedUser)) {
            0
        } else {
            // Copies are excluded, so they get no unread count, no first-unread mark, no counter
            // and no notification, like outgoing messages.
            val incoming = message.inOutType == Message.RECEIVED_CHAT && !message.isCopy
            if (incoming) {
                // A live message carries no count of its own (MessageProcessor copies the REST
                // recent chats' threadUnreadCount, 0 here): a thread off screen counts one more.
                if (!shouldNotify && !message.isFromServer) {
                    // The count is read from the stored thread, not from the object passed in. For
                    // example, a stored count of 3 gives 4. Messages flagged isFromServer leave
                    // the count unchanged.
                    conversationThread.unreadCount = (dhThreads.queryForId(conversationThread.threadId)?.unreadCount ?: 0) + 1
                }
                // Set only while firstUnreadId is empty, so the earliest unread message keeps the
                // mark as later ones arrive.
                if (!shouldNotify && TextUtils.isEmpty(conversationThread.firstUnreadId)) {
                    conversationThread.firstUnreadId = message.id
                    conversationThread.firstUnreadTimestamp = message.time
                }
                // Written even when shouldNotify is true, so the stored unread columns always
                // match the in-memory thread the caller passed.
                updateThreadColumns(
                    conversationThread.threadId,
                    ConversationThread.UNREAD_COUNT to conversationThread.unreadCount,
                    ConversationThread.FIRST_UNREAD_ID to conversationThread.firstUnreadId,
                    ConversationThread.FIRST_UNREAD_TIMESTAMP to conversationThread.firstUnreadTimestamp,
                )
            }
            if (shouldNotify) {
                // On screen there is no counter and no notification, and the newMessage post comes
                // from notifyMessageChanged with isEdit false.
                notifyMessageChanged(conversationThread, message, false)
            } else {
                if (incoming) {
                    // Keyed by the stored CURRENT_ID, adding 1 for each incoming message of a
                    // thread off screen.
                    prefs.addKeyedLong(KEY_NOTIF_MESSAGE_COUNTER, prefs.getScopedString(KEY_CURRENT_ID), 1)
                    if (!conversationThread.isMuteChat) {
                        // An explicitly passed user takes precedence over the message's own
                        // fromUser. With neither, the notification is built from the message and
                        // thread alone.
                        val sender = associatedUser ?: message.fromUser
                        if (sender != null) {
                            notificationHelper.showMessageFromUser(message, sender, conversationThread)
                        } else {
                            notificationHelper.showMessageNotification(message, conversationThread)
                        }
                    }
                }
                // Posted for incoming and outgoing messages alike when the thread is off screen,
                // so the thread list hears of both.
                EventBus.getPublisher().post(ConversationEvent.ConversationEventType.newMessage, conversationThread)
            }
            1
        }
    } catch (e: SQLException) {
        Timber.e(e)
        0
    }

    /**
     * Publishes the message to the open chat. A new message also moves its thread up the thread
     * list (newMessage); an edited one that is the thread's latest message rewrites the thread's
     * latest-message columns and sends updateLatest.
     */
    override fun notifyMessageChanged(conversationThread: ConversationThread, message: Message, isEdit: Boolean) {
        val publisher = EventBus.getPublisher()
        // The message itself is always published first, whether it is new or edited.
        publisher.publishMessage(message)
        if (!isEdit) {
            publisher.post(ConversationEvent.ConversationEventType.newMessage, conversationThread)
        } else if (message.id == conversationThread.latestChatId) {
            try {
                writeLatestMessage(conversationThread, message)
                publisher.post(ConversationEvent.ConversationEventType.updateLatest, conversationThread)
            } catch (e: SQLException) {
                // A failed write is logged, and updateLatest is not posted, because the post
                // follows the write inside the try.
                Timber.e(e)
            }
        }
    }

    /**
     * Every stored message whose text starts with the query or has a word starting with it, paired
     * with its thread, newest first (the caller has already doubled the quotes of the query), handed
     * to the main thread, where the search presenter shows them.
     */
    override fun observeMessagePairs(query: String): Single<List<Pair<Message, ConversationThread>>> =
        Single.fromCallable(Callable<List<Pair<Message, ConversationThread>>> {
            // dhThreads is passed in so each message is paired with its thread within the same
            // background call. Unlike the other queries here, the result is delivered on the main
            // thread.
            dhMessages.searchMessagesWithThreads(query, dhThreads)
        }).subscribeOn(databaseHelper.scheduler).observeOn(AndroidSchedulers.mainThread())

    /**
     * One page of a thread's media from the server, stored as history and emitted as messages.
     * MediaPresenter passes the media kind ("media" or "document") and, for the next page, the
     * server id of the last message shown (empty for the first page).
     */
    override fun observeMessagesByQuery(
        messageProcessor: MessageProcessor,
        threadId: String,
        mediaType: String,
        before: String,
    ): Flowable<Message> =
        apiService.getChatMessages(threadId, mediaType, before)
            .subscribeOn(Schedulers.io())
            .flatMapIterable { models -> models.mapNotNull { model -> storeHistory(messageProcessor, model) } }

    /**
     * Searches the server for messages with this text in the chat with peer. Every message found
     * is stored as history, so the local search (fetchMessagesPage) finds it next; the reply is
     * passed on unchanged.
     */
    override fun searchMessages(
        messageProcessor: MessageProcessor,
        query: String,
        peer: String,
    ): Single<ListDataResponse<SearchMessageModel>> =
        apiService.searchMessage(peer, query)
            .subscribeOn(Schedulers.io())
            .map { response ->
                response.data?.forEach { found ->
                    found.message?.let { storeHistory(messageProcessor, it) }
                }
                // Storing happens as a side effect of map. A null data list or a result without a
                // message stores nothing.
                response
            }

    /**
     * Follows a download started from the shared-media screens. The task's tag must be the
     * message id. The download queue then reports to this repository.
     */
    override fun registerDownloadListener(task: DownloadTask) {
        // A task whose tag is not a String is neither tracked nor given the listener.
        val messageId = task.tag as? String ?: return
        // A later task with the same message id takes this entry's place.
        downloads[messageId] = task
        // Set on every registration. The queue holds one listener, so setting the same instance
        // again changes nothing.
        downloadQueue.setListener(downloadListener)
    }

    override fun addMessageListener(messageListener: MessageListener) {
        messageListeners.add(messageListener)
    }

    override fun removeMessageListener(messageListener: MessageListener) {
        messageListeners.remove(messageListener)
    }

    /**
     * Called when a read receipt of this reader for the message was newly stored: the message
     * (found by its id) gets the read status and one more reader in its read counter. Returns
     * whether a stored message was updated.
     */
    @Throws(SQLException::class)
    override fun hasPendingMessage(messageId: String, readerId: String): Boolean {
        // The status is written first. When no row has this id, 0 rows change and the counter is
        // left as it is. Otherwise, for example, a counter of 2 becomes 3.
        if (dhMessages.updateSentStatus(messageId, Message.STATUS_SEND_READ) == 0) return false
        dhMessages.incrementColumn(messageId, Message.MESSAGE_READ_COUNTER)
        return true
    }

    /**
     * Writes the message and, when it is new, its thread's latest message. Returns whether a row
     * was added.
     */
    @Throws(SQLException::class)
    private fun writeMessage(thread: ConversationThread, message: Message, teamId: String?, associatedUser: User?): Boolean {
        // A null or empty team id is accepted as the open team. Any other team id different from
        // the stored TEAM_ID stops here, before the thread or the message is written.
        if (!TextUtils.isEmpty(teamId) && teamId != prefs.getScopedString(KEY_TEAM_ID)) {
            Timber.e("MESSAGE %s IS FOR TEAM %s, NOT SAVED", message.id, teamId)
            return false
        }
        // A message keeps its own sender; associatedUser only fills in a missing one.
        if (message.fromUser == null) {
            message.fromUser = associatedUser
        }
        // A null thread id becomes empty text, so the message's thread field is never null.
        message.threadID = thread.threadId.orEmpty()
        // The thread row goes in before the message, and only when absent, so a stored thread's
        // columns are not replaced by the passed object.
        dhThreads.createIfNotExists(thread)
        // saveMessage returns true when the id was already stored. The existing row is kept, and
        // the thread's latest message is left untouched.
        if (dhMessages.saveMessage(message)) {
            return false
        }
        // With >= a message timed equal to the current latest replaces it. For example, with the
        // latest at 1000, a message at 1200 becomes the latest and one at 900 does not.
        if (message.time >= thread.latestChatTime) {
            writeLatestMessage(thread, message)
        }
        return true
    }

    /**
     * Makes the message the thread's latest one, in memory and in the database.
     */
    @Throws(SQLException::class)
    private fun writeLatestMessage(thread: ConversationThread, message: Message) {
        // The passed thread object is changed as well, so events posted with it afterwards carry
        // the new preview.
        thread.latestChatId = message.id
        thread.latestChatTime = message.time
        // A message without a sender gives an empty latestChatFrom rather than null.
        thread.latestChatFrom = message.fromUser?.id.orEmpty()
        thread.latestChatFromUser = message.fromUser
        thread.latestChatType = message.messageType
        thread.latestChat = previewText(message)
        updateThreadColumns(
            thread.threadId,
            ConversationThread.LATEST_CHAT_ID to thread.latestChatId,
            ConversationThread.LATEST_TIME to thread.latestChatTime,
            ConversationThread.LATEST_CHAT_FROM to thread.latestChatFrom,
            ConversationThread.LATEST_CHAT_FROM_USER to thread.latestChatFromUser,
            ConversationThread.LATEST_CHAT_TYPE to thread.latestChatType,
            ConversationThread.LATEST_CHAT_TEXT to thread.latestChat,
        )
    }

    /**
     * The thread-list text of a message: its own text, or for attachments without one the same
     * words the reply previews use (location, contact, photo, video, voice message, document,
     * task).
     */
    @SuppressLint("SwitchIntDef")
    private fun previewText(message: Message): String = when (message.messageType) {
        Message.TYPE_MEDIA_LOCATION ->
            orWord(message.locationName, R.string.location)
        Message.TYPE_MEDIA_CONTACT_DEVICE, Message.TYPE_MEDIA_CONTACT_WB_FRIEND ->
            orWord(message.contactName, R.string.contact)
        Message.TYPE_MEDIA_IMAGE -> orWord(message.message, R.string.photo)
        Message.TYPE_MEDIA_VIDEO -> orWord(message.message, R.string.video)
        // A voice message always shows the fixed word; its text is not used.
        Message.TYPE_MEDIA_AUDIO -> resources.getString(R.string.voice_message)
        Message.TYPE_MEDIA_DOCUMENT -> orWord(message.mediaName, R.string.document)
        Message.TYPE_ASSIGN_TASK -> orWord(message.taskTitle, R.string.task)
        else -> message.message
    }

    /**
     * Null or empty text gives the word's string; otherwise the text is returned as it is.
     */
    private fun orWord(text: String?, word: Int): String =
        if (TextUtils.isEmpty(text)) resources.getString(word) else text!!

    /**
     * Builds one UPDATE that sets every given column, matched on the thread id, with every value
     * bound through SelectArg. A null or unknown id changes no row.
     */
    @Throws(SQLException::class)
    private fun updateThreadColumns(threadId: String?, vararg columns: kotlin.Pair<String, Any?>) {
        val builder = dhThreads.updateBuilder()
        for ((column, value) in columns) {
            builder.updateColumnValue(column, arg(value))
        }
        builder.where().eq(ConversationThread.ID, arg(threadId))
        builder.update()
    }

    /**
     * Outgoing messages not acknowledged by the server (sent status STATUS_DEFAULT or
     * STATUS_PENDING), of one thread or of all when threadId is null, oldest first. A media
     * message counts only once its upload has completed, since it is sent after the upload.
     */
    @Throws(SQLException::class)
    private fun queryUnsent(threadId: String?): List<Message> {
        // Stack count: the two first conditions plus the or clause make 3, and the thread filter
        // makes 4. For example, a text message at STATUS_PENDING passes through notIn, but a photo
        // at STATUS_DEFAULT passes only once its media status is
        // STATUS_COMPLETED_UPLOAD_OR_DOWNLOAD.
        val builder = dhMessages.queryBuilder().orderBy(Message.TIME, true)
        val where = builder.where()
        where.eq(Message.INOUT_TYPE, Message.SENT_CHAT)
        where.`in`(Message.SENT_STATUS, Message.STATUS_DEFAULT, Message.STATUS_PENDING)
        where.or(
            where.notIn(Message.MESSAGE_TYPE, *MEDIA_TYPES),
            where.eq(Message.MEDIA_UPLOAD_DOWNLOAD_STATUS, Message.STATUS_COMPLETED_UPLOAD_OR_DOWNLOAD),
        )
        if (threadId != null) {
            where.eq(Message.THREAD_ID, arg(threadId))
            where.and(4)
        } else {
            where.and(3)
        }
        return builder.query()
    }

    /**
     * Stores a message model read from the server API as history, through the processor that
     * stores socket messages. Null when the processor drops it (another team, or a failure).
     */
    private fun storeHistory(messageProcessor: MessageProcessor, model: MessageModel): Message? {
        model.isFromServer = true
        model.isFromApi = true
        // The second argument says whether the current user sent the message, found by comparing
        // the sender with the stored USER_ID.
        return messageProcessor.parseMessage(model, model.from == prefs.getScopedString(KEY_USER_ID), true)
    }

    private fun arg(value: Any?): SelectArg = SelectArg(value)

    /**
     * Receives the download queue's callbacks for the tasks in downloads; tasks without a message
     * id tag are not this repository's and are ignored.
     */
    private inner class MediaDownloadListener : DownloadListener1() {

        // Start, retry and connection need no action here; only progress and the end of a task
        // reach the listeners.
        override fun taskStart(task: DownloadTask, model: Listener1Assist.Listener1Model) {
        }

        override fun retry(task: DownloadTask, cause: ResumeFailedCause) {
        }

        override fun connected(task: DownloadTask, blockCount: Int, currentOffset: Long, totalLength: Long) {
        }

        override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
            val messageId = task.tag as? String ?: return
            // A total length of 0 or less reports no progress, which avoids dividing by zero.
            if (totalLength <= 0) return
            // For example, 524288 of 2097152 bytes gives 0.25.
            val progress = currentOffset.toFloat() / totalLength.toFloat()
            messageListeners.forEach { it.onProgress(progress, messageId) }
        }

        override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?, model: Listener1Assist.Listener1Model) {
            val messageId = task.tag as? String ?: return
            // Removed for every end cause, so a finished or failed task is no longer seen as
            // running by markAsRead.
            downloads.remove(messageId)
            // The temporary file is new for each download, so its block info is not kept for a
            // later resume.
            OkDownload.with().breakpointStore().remove(task.id)
            if (cause == EndCause.COMPLETED) {
                // The status becomes completed only after saveDownloadedFile has copied the file.
                saveDownloadedFile(task.file, messageId)
            } else {
                Timber.e(realCause, "DOWNLOAD %s ENDED: %s", messageId, cause.name)
                // The listeners hear the cause right away, while resetDownload's writes run later
                // on the query executor.
                resetDownload(messageId)
                messageListeners.forEach { it.onTaskStatus(cause, messageId) }
            }
        }
    }

    /**
     * Copies the downloaded file into the message's media file, removes the temporary file and
     * marks the media completed; the listeners then get a progress of 1 and onPlayed. A failure
     * resets the message as for a failed download.
     */
    @SuppressLint("CheckResult")
    private fun saveDownloadedFile(downloaded: File?, messageId: String) {
        // Anything thrown inside the action, including a missing message or file, ends in the
        // error branch below.
        Completable.fromAction {
            val message = dhMessages.queryForId(messageId) ?: throw SQLException("No message $messageId")
            val source = downloaded?.takeIf { it.exists() } ?: throw IllegalStateException("No file downloaded for $messageId")
            mediaStorage.copyFile(source, mediaStorage.createMediaFile(message))
            // The temporary file is deleted only after the copy returns, so a failed copy leaves
            // it in place.
            source.delete()
            // Marked completed last, so a failure at any earlier step never leaves the message at
            // the completed status.
            dhMessages.updateMediaStatus(messageId, Message.STATUS_COMPLETED_UPLOAD_OR_DOWNLOAD)
        }
            .subscribeOn(databaseHelper.scheduler)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Runs on the main thread, after the status has been written.
                messageListeners.forEach {
                    it.onProgress(1f, messageId)
                    it.onPlayed(messageId)
                }
            }, { error ->
                Timber.e(error)
                resetDownload(messageId)
                messageListeners.forEach { it.onTaskStatus(EndCause.ERROR, messageId) }
            })
    }

    /**
     * Sets the media status and progress of the message back to 0.
     */
    private fun resetDownload(messageId: String) {
        // Posted to the query executor, so the call returns at once and the writes happen later.
        // The two updates run one after the other, not as one transaction.
        databaseHelper.queryExecutor.execute {
            try {
                dhMessages.updateMediaStatus(messageId, Message.STATUS_DEFAULT)
                dhMessages.updateMessageColumn(messageId, Message.LATEST_UPDOWN_PROGRESS, 0)
            } catch (e: SQLException) {
                Timber.e(e)
            }
        }
    }

    companion object {
        /**
         * Preference keys read through getScopedString and addKeyedLong.
         */
        private const val KEY_USER_ID = "USER_ID"
        private const val KEY_TEAM_ID = "TEAM_ID"
        private const val KEY_CURRENT_ID = "CURRENT_ID"
        private const val KEY_NOTIF_MESSAGE_COUNTER = "NOTIF_MESSAGE_COUNTER"

        /**
         * Typed as Any so the array can be spread into the vararg of the in and notIn calls.
         */
        private val MEDIA_TYPES = arrayOf<Any>(
            Message.TYPE_MEDIA_IMAGE,
            Message.TYPE_MEDIA_VIDEO,
            Message.TYPE_MEDIA_AUDIO,
            Message.TYPE_MEDIA_DOCUMENT,
        )
    }
}
