/*
 * Drives one conversation screen. The thread is the one set through setThread, else the
 * repository's current one. Pages come from MessageRepository reversed to oldest first. A send
 * saves a local copy before handing the message to ChatSocketManager, while media messages go to
 * MessageUploader instead. attach subscribes to socket acknowledgements, which SendStatusMapper
 * applies per message, and to connection events, which resend unsent messages; every subscription
 * goes through addDisposable, so detach ends them. The rest of ChatView is answered by redrawing
 * rows through the screen's updateMessageWhere or by keeping small flags for loading, recording,
 * input, scroll position and emptiness.
 */
package app.chat.data

import app.chat.BasePresenter
import app.chat.job.SendReadReceiptJob
import app.media.MediaStorage
import app.message.processor.ChatSocketManager
import app.message.processor.ConnectionState
import app.network.di.Config
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.sql.SQLException
import java.util.Collections
import java.util.LinkedList
import timber.log.Timber
import me.galmevan.app.util.MessageUploader
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.Message
import me.galmevan.core.database.model.MessageBuilder
import me.galmevan.core.database.model.Setting
import me.galmevan.core.database.model.User
import me.galmevan.core.database.receipt.ReceiptRepository
import me.galmevan.core.database.repository.conversation.ConversationRepository
import me.galmevan.core.database.repository.message.MessageRepository
import me.galmevan.core.database.repository.setting.SettingRepository
import me.galmevan.core.database.repository.task.TaskRepository
import me.galmevan.core.util.NotificationHelper
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.StringUtils
import me.galmevan.core.util.events2.AckEvent
import me.galmevan.core.util.events2.ConnectionEvent

/**
 * Base of the chat presenters (personal, apps, board and cast chat): the thread on screen, its
 * messages from MessageRepository, sending through ChatSocketManager with the local copy saved
 * first, retrying failed messages, acknowledgements from the socket and marking the thread read.
 * The screen-side members of ChatView stay with the subclasses.
 */
abstract class BaseConversationPresenter<V : ConversationView>(
    protected val conversationRepository: ConversationRepository,
    protected val messageRepository: MessageRepository,
    protected val settingRepository: SettingRepository,
    protected val receiptRepository: ReceiptRepository,
    protected val taskRepository: TaskRepository,
    protected val userSessionManager: UserSessionManager,
    protected val config: Config,
    protected val notificationHelper: NotificationHelper,
    protected val mediaStorage: MediaStorage,
    protected val chatSocketManager: ChatSocketManager,
    protected val httpCache: okhttp3.Cache,
    protected val offlineInterceptor: okhttp3.Interceptor,
    protected val cacheInterceptor: okhttp3.Interceptor,
    protected val downloadManager: com.liulishuo.okdownload.DownloadSerialQueue,
    protected val mediaDirName: String
) : BasePresenter<V>(), ChatView {

  /**
   * Null until setThread runs; until then thread falls back to the repository's current thread on
   * every read.
   */
  private var currentThread: ConversationThread? = null
  /**
   * Backs isLoading. loadMessages and setLoading set it; a page result, a page error and
   * finishLoading clear it.
   */
  private var loading = false

  /**
   * The socket the presenter sends through.
   */
  protected val wsConnection: ChatSocketManager
    get() = chatSocketManager

  /**
   * The thread the presenter works on: the one set by the screen, else the repository's current
   * thread.
   */
  override val thread: ConversationThread
    get() = currentThread ?: conversationRepository.getCurrentThread()

  open fun setThread(thread: ConversationThread) {
    // The thread is stored in both the presenter and the repository, so the thread getter and the
    // repository agree afterwards.
    currentThread = thread
    conversationRepository.setCurrentThread(thread)
    // The thread is on screen: its incoming messages are stored and shown, not notified.
    chatSocketManager.addActiveThread(thread.threadId ?: "")
  }

  override fun detach() {
    // Every active thread is removed, not only this presenter's, before the base class clears
    // subscriptions and the screen.
    chatSocketManager.removeAllActiveThreads()
    super.detach()
  }

  /**
   * Read from the session on every access, never cached.
   */
  override val userId: String
    get() = userSessionManager.getScopedString("USER_ID")

  /**
   * The notification setting of the thread, null when none was stored.
   */
  override val settings: Setting?
    get() = try {
      // Looks up the thread resolved by the thread getter; a thread without an id is looked up
      // under the empty string.
      settingRepository.findSetting(thread.threadId ?: "")
    } catch (e: SQLException) {
      Timber.e(e)
      // A failed query gives null after logging, the same as no stored setting.
      null
    } catch (e: NullPointerException) {
      // The repository declares a setting but the table has no row for the thread.
      null
    }

  /**
   * A new User carrying only the id on every read.
   */
  override val currentUser: User
    get() = User(id = userId)

  override val isLoading: Boolean
    get() = loading

  override fun setLoading(b: Boolean) {
    loading = b
  }

  override fun attach(view: Any, name: String) {
    // super.attach must run first. It stores the screen that onAck's error path reaches through
    // view!!, and it starts the lifecycle before these subscriptions are added.
    super.attach(view, name)
    // Acknowledgements update the sent message; a reconnect sends what is still queued.
    addDisposable(EventBus.consumerInstance().consumeMessageReceiptEvent()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ onAck(it) }, LoadErrorLogger))
    // There is no observeOn here, so retryUnsent starts on whatever thread delivers the event; it
    // moves its own query to the io scheduler. ConnectedStateFilter lets through CONNECTED,
    // WAS_CONNECTED and SUBSCRIBED.
    addDisposable(EventBus.consumerInstance().consumeConnectionEvent2(ConnectedStateFilter)
        .subscribe({ retryUnsent() }, RetryErrorLogger))
  }

  /**
   * Loads the latest page of the thread's messages into the screen, oldest first.
   */
  open fun loadMessages(nonce: String) {
    // Without a thread id nothing is fetched and loading keeps its old value.
    val threadId = thread.threadId ?: return
    loading = true
    // ReverseListMapper reverses the emitted list in place, so a page emitted as [m3, m2, m1]
    // reaches the screen as [m1, m2, m3].
    addDisposable(messageRepository.fetchMessagesPage(threadId, nonce)
        .map(ReverseListMapper)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ list ->
          loading = false
          // Null entries are dropped, and the screen gets its own LinkedList copy.
          view?.onMessagesLoaded(LinkedList(list.filterNotNull()))
        }, { t ->
          loading = false
          // On failure the error is only logged; the screen is not told.
          LoadErrorLogger.accept(t)
        }))
  }

  /**
   * Marks the thread on screen read locally and schedules the read receipts to the server.
   */
  open fun markRead(read: ConversationThread) {
    val threadId = read.threadId ?: return
    // The thread object is stored as given. The receipt job is scheduled only when the thread has
    // an id.
    conversationRepository.updateThread(read)
    SendReadReceiptJob.scheduleReadReceipt(threadId)
  }

  /**
   * Sends again every message of the thread that has not gone out.
   */
  open fun retryUnsent() {
    val threadId = thread.threadId ?: return
    // firstElement takes a single snapshot of the unsent list and completes, so messages that
    // later turn unsent are not resent by this call. There is no observeOn, so resendMessage runs
    // on the io thread, and thread is read again for each message.
    addDisposable(messageRepository.observeUnsentMessages(threadId)
        .firstElement()
        .subscribeOn(Schedulers.io())
        .subscribe({ list -> list.forEach { chatSocketManager.resendMessage(it, threadId, thread.type) } }, RetryErrorLogger))
  }

  /**
   * Sends one failed message again.
   */
  open fun retry(message: Message) {
    // The status goes back to pending before sending. send skips the save for a message already
    // stored, so the existing row is reused rather than duplicated.
    message.status = STATUS_PENDING
    send(message)
  }

  private fun onAck(event: AckEvent) {
    // The ack carries parallel arrays: ids [a, b] with serverID [x] give a the server id x and b
    // the empty string. Ids with no stored message are skipped.
    for (i in event.message.id.indices) {
      val id = event.message.id[i]
      val serverId = event.message.serverID.getOrNull(i) ?: ""
      val message = messageRepository.findMessageById(id) ?: continue
      SendStatusMapper(serverId, this, event).apply(message)
      // Every found message is announced with the flag false, even for an ack type that left it
      // unchanged.
      messageRepository.notifyMessageChanged(thread, message, false)
    }
  }

  /**
   * Saves the local copy, then hands the message to the socket.
   */
  protected open fun send(message: Message) {
    // The thread is read once, so the save and the socket send use the same thread.
    val current = thread
    message.threadID = current.threadId ?: ""
    // Outside the reply case, a message is saved only when its id is not yet stored, so retries
    // and resends do not write duplicate rows.
    if (message.replyMessage != null && message.messageQuote == null) {
      // A reply stores the quote of its message first, which the socket sends as its head.
      me.galmevan.app.util.ReplyQuoteTask(message, messageRepository, current).run()
    } else if (!messageRepository.hasMessage(message.id)) {
      messageRepository.saveMessageAndNotify(current, message, userSessionManager.getScopedString("TEAM_ID"), currentUser, false)
    }
    // The socket send always follows, whether or not a save happened.
    chatSocketManager.sendMessage(message, current.threadId ?: "", current.type)
  }

  override fun sendMessage(message: Message?) {
    // A null message is ignored.
    if (message == null) return
    send(message)
  }

  override fun submitMessage(message: MessageBuilder) {
    // What the composer submits is text; media, contacts and locations are built with their type.
    send(message.id(thread.type).messageType(Message.TYPE_TEXT).build(thread.type))
  }

  override fun sendTextMessage(context: MessageBuilder, reply: String) {
    // The reply becomes the builder's text, which submitMessage then sends as a text message.
    context.message(reply)
    submitMessage(context)
  }

  override fun queueMessage(message: MessageBuilder?, reply: String?) {
    if (message == null) return
    // A null reply keeps whatever text the builder already holds.
    if (reply != null) message.message(reply)
    submitMessage(message)
  }

  override fun sendMessageFlag(message: MessageBuilder, flag: Boolean) {
    // The builder is marked with the flag and sent as text through submitMessage.
    submitMessage(message.mentioned(flag))
  }

  override fun sendMessageWithCallback(message: MessageBuilder?, cb: Consumer<Message>) {
    if (message == null) return
    // Unlike submitMessage, the builder's own message type is kept.
    val built = message.id(thread.type).build(thread.type)
    send(built)
    // The callback receives the same object after send has saved it and handed it to the socket.
    cb.accept(built)
  }

  override fun sendMessageWithTitle(context: MessageBuilder, id: String, title: String) {
    val message = context.id(thread.type).build(thread.type)
    // The task fields are set after the build and before send, so the stored copy carries them.
    message.taskID = id
    message.taskTitle = title
    send(message)
  }

  override fun sendImageMessage(builder: MessageBuilder, path: String?, caption: String?, dimension: String?, size: Long, thumb: ByteArray?) {
    // A null caption becomes empty text.
    val message = builder.message(caption ?: "").messageType(MESSAGE_TYPE_IMAGE).build(thread.type)
    // The media id: the file's name in the sent images folder (MediaStorage.getMediaPath).
    message.savedMediaUri = path?.let { File(it).nameWithoutExtension }
    // Stored as given, in the "width,height" form described by ChatView.
    message.imageDimension = dimension
    message.mediaSize = size
    message.mediaThumb = thumb
    // Marked as uploading and passed to upload, not send, so nothing goes to the socket from here.
    message.mediaStatus = MEDIA_STATUS_UPLOADING
    upload(message)
  }

  override fun sendVideoMessage(builder: MessageBuilder, path: String?, caption: String?, size: Long, thumb: ByteArray?, thumbPath: String?) {
    val message = builder.message(caption ?: "").messageType(MESSAGE_TYPE_VIDEO).build(thread.type)
    // For "/v/clip.mp4" this gives "clip" here and "clip.mp4" as mediaName.
    message.savedMediaUri = path?.let { File(it).nameWithoutExtension }
    message.mediaName = path?.let { File(it).name }
    // The thumbnail's file path is stored as the server thumbnail URI before any upload.
    message.serverMediaThumbUri = thumbPath
    message.mediaSize = size
    message.mediaThumb = thumb
    message.mediaStatus = MEDIA_STATUS_UPLOADING
    upload(message)
  }

  /**
   * Saves a media message and uploads its file (MessageUploader); the upload's result gives it
   * the server's URL and sends it (UploadStatusJob).
   */
  protected open fun upload(message: Message) {
    // The screen must be an android Context. With no screen attached, the cast of null to a
    // non-null type throws.
    val current = thread
    message.threadID = current.threadId ?: ""
    MessageUploader.uploadMessage(view as android.content.Context, config, userSessionManager, messageRepository,
        current, message, message.threadID, false)
  }

  override fun sendFileMessage(builder: MessageBuilder, originalMsgId: String, msgId: String, duration: Long, bytes: ByteArray?, itemName: String) {
    val message = builder.messageType(MESSAGE_TYPE_FILE).build(thread.type)
    // An empty msgId keeps the id the builder produced.
    if (msgId.isNotEmpty()) message.id = msgId
    val file = File(itemName)
    // For itemName "/d/report.pdf" the fields become "report", "report.pdf" and "pdf".
    message.savedMediaUri = file.nameWithoutExtension
    message.mediaName = file.name
    message.documentExtension = file.extension
    // File.length() returns 0 for a path that does not exist.
    message.mediaSize = file.length()
    message.duration = duration
    message.mediaThumb = bytes
    message.mediaStatus = MEDIA_STATUS_UPLOADING
    upload(message)
  }

  override fun sendAudioMessage(builder: MessageBuilder, ownerId: String, originalMsgId: String, msgId: String, duration: Long, bytes: ByteArray?) {
    val message = builder.messageType(MESSAGE_TYPE_AUDIO).build(thread.type)
    if (msgId.isNotEmpty()) message.id = msgId
    // The media reference is the originalMsgId as passed, not a file name.
    message.savedMediaUri = originalMsgId
    message.duration = duration
    message.mediaThumb = bytes
    message.mediaStatus = MEDIA_STATUS_UPLOADING
    upload(message)
  }

  /**
   * location must hold at least two entries, latitude then longitude. A location has no file, so
   * it goes through send rather than upload.
   */
  override fun onSendLocationAttachment(builder: MessageBuilder, ownerId: String, originalMsgId: String, msgId: String, location: DoubleArray, userName: String?) {
    val message = builder.messageType(MESSAGE_TYPE_LOCATION).build(thread.type)
    if (msgId.isNotEmpty()) message.id = msgId
    message.locationLatitude = location[0]
    message.locationLongitude = location[1]
    message.locationName = userName
    send(message)
  }

  override fun isMessageSaved(id: String?): Boolean {
    // A null id answers false without asking the repository.
    return id != null && messageRepository.hasMessage(id)
  }

  override fun updateMessageStatusFlag(message: Message, status: Int, flag: Boolean) {
    // The in-memory status changes first. A failed store is only logged, and the change is still
    // announced, so the screen shows a status that may not be stored.
    message.status = status
    try {
      messageRepository.updateMessageField(message.id, "status", status)
    } catch (e: SQLException) {
      Timber.e(e)
    }
    messageRepository.notifyMessageChanged(thread, message, flag)
  }

  override fun moveMessageToThread(message: Message, currentThread: ConversationThread) {
    message.threadID = currentThread.threadId ?: ""
    // Saved under the given thread, not under the presenter's thread.
    messageRepository.saveMessageAndNotify(currentThread, message, userSessionManager.getScopedString("TEAM_ID"), currentUser, false)
  }

  override fun hideKeyboard() {
    view?.hideKeyboard()
  }

  override fun hideProgress() {
    view?.hideProgress()
  }

  override fun setRefreshing(refreshing: Boolean) {
    view?.setRefreshing(refreshing)
  }

  /**
   * Stores the server time of a sent message.
   */
  override fun updateTimestamp(msgId: String, timestamp: Long) {
    try {
      // Only the stored "time" column changes; no Message object here is updated.
      messageRepository.updateMessageField(msgId, "time", timestamp)
    } catch (e: SQLException) {
      Timber.e(e)
    }
  }

  // ---- Members the chat presenters share ----

  /**
   * A notice about the conversation (from the server or a job) shown on the screen as a toast.
   */
  override fun showNotice(title: String, content: String, text: String) {
    // An empty title shows only the content; ("Admin", "left") shows "Admin: left".
    val notice = if (title.isEmpty()) content else "$title: $content"
    view?.showToast(notice, text)
  }

  /**
   * Redraws a changed message in the list, matched by its id.
   */
  open fun updateMessage(message: Message) {
    // Rows whose id equals the message's id are replaced by this message object.
    view?.updateMessageWhere(null, { it?.id == message.id }, { message }, true, false, message.id)
  }

  /**
   * The thread on screen, for callers that ask for it as a function.
   */
  @JvmName("threadOrNull")
  fun getThread(): ConversationThread? = thread

  companion object {
    // Message types as the message adapter lays them out.
    private const val MESSAGE_TYPE_LOCATION = 2
    private const val MESSAGE_TYPE_IMAGE = 5
    private const val MESSAGE_TYPE_VIDEO = 6
    private const val MESSAGE_TYPE_AUDIO = 7
    private const val MESSAGE_TYPE_FILE = 8

    // A message waiting to go out, and a media message whose file is uploading.
    private const val STATUS_PENDING = Message.STATUS_PENDING
    private const val MEDIA_STATUS_UPLOADING = Message.STATUS_UPLOADING_OR_DOWNLOADING
  }

  /**
   * Logs through Timber. Because every logger here is passed as an error consumer, the failure
   * ends the stream without reaching RxJava's global error handler.
   */
  internal object LoadErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
      Timber.e(t)
    }
  }

/**
 * Passes any list with at least one entry; a list holding only null still passes.
 */
internal object ListNotEmptyFilter : Predicate<List<Message?>> {
  override fun test(list: List<Message?>): Boolean {
    return list.size > 0
  }
}

/**
 * The list must be mutable, because Collections.reverse throws UnsupportedOperationException
 * otherwise. The same list object is reversed and returned, so anyone else holding it sees the new
 * order.
 */
internal object ReverseListMapper : Function<List<Message?>, List<Message?>> {
  @Throws(Exception::class)
  override fun apply(`object`: List<Message?>): List<Message?> {
    Collections.reverse(`object`)
    return `object`
  }
}

internal object GetErrorLogger : Consumer<Throwable> {
  override fun accept(t: Throwable) {
    Timber.e(t)
  }
}

internal object GroupErrorLogger : Consumer<Throwable> {
  override fun accept(t: Throwable) {
    Timber.e(t)
  }
}

/**
 * States are compared by identity, so only these three values pass.
 */
internal object ConnectedStateFilter : Predicate<ConnectionEvent> {
  override fun test(event: ConnectionEvent): Boolean {
    return event.state === ConnectionState.CONNECTED || event.state === ConnectionState.WAS_CONNECTED || event.state === ConnectionState.SUBSCRIBED
  }
}

/**
 * Passes a message whose text StringUtils.isNotEmpty accepts.
 */
internal object TextNotBlankFilter : Predicate<Message> {
  override fun test(message: Message): Boolean {
    return StringUtils.isNotEmpty(message.message)
  }
}

/**
 * Builds a new list, the emitted items first and then concatList; [a, b] with [c] gives [a, b, c],
 * and neither input is changed.
 */
internal class ListConcatMapper(private val concatList: List<Message?>) :
    Function<List<Message?>, ArrayList<Message?>> {
  override fun apply(`object`: List<Message?>): ArrayList<Message?> {
    val output = ArrayList<Message?>()
    output.addAll(`object`)
    output.addAll(concatList)
    return output
  }
}

internal object ListNotEmptyFilterZ : Predicate<List<Message?>> {
  override fun test(list: List<Message?>): Boolean {
    return list.size > 0
  }
}

/**
 * Returns the very list it was given.
 */
internal object ListIdentityMapper : Function<List<Message?>, List<Message?>> {
  @Throws(Exception::class)
  override fun apply(messages: List<Message?>): List<Message?> {
    return messages
  }
}

internal object UpdateErrorLogger : Consumer<Throwable> {
  override fun accept(t: Throwable) {
    Timber.e(t)
  }
}

internal object ListHasItemsFilter : Predicate<List<Message?>> {
  override fun test(list: List<Message?>): Boolean {
    return list.size > 0
  }
}

/**
 * When the emitted list is non-empty, unreadMessages must hold at least one message. The marker is
 * inserted into it at index 1, which changes the caller's list, and takes its time from
 * unreadMessages[0].
 */
internal class UnreadSectionMerger(private val unreadMessages: MutableList<Message>) :
    Function<List<Message?>, ArrayList<Message?>> {
  override fun apply(`object`: List<Message?>): ArrayList<Message?> {
    val output = ArrayList(`object`)
    if (`object`.size > 0) unreadMessages.add(
        1,
        Message("UNREAD_SECTION", 400, `object`.size + 1, unreadMessages[0].time)
    )
    output.addAll(unreadMessages)
    return output
  }
}

/**
 * Changes mediaStatus on the given message and returns the same object.
 */
internal object MediaStatusMapper : Function<Message, Message> {
  override fun apply(message: Message): Message {
    message.mediaStatus = 4
    return message
  }
}

internal object ListNonEmptyPredicate : Predicate<List<Message?>> {
  override fun test(list: List<Message?>): Boolean {
    return list.size > 0
  }
}

internal object OutErrorLogger : Consumer<Throwable> {
  override fun accept(t: Throwable) {
    Timber.e(t)
  }
}

internal object ListPassThroughMapper : Function<List<Message?>, List<Message?>> {
  @Throws(Exception::class)
  override fun apply(messages: List<Message?>): List<Message?> {
    return messages
  }
}

internal object PollErrorLogger : Consumer<Throwable> {
  override fun accept(t: Throwable) {
    Timber.e(t)
  }
}

internal object RetryErrorLogger : Consumer<Throwable> {
  override fun accept(t: Throwable) {
    Timber.e(t)
  }
}

internal object DeleteErrorLogger : Consumer<Throwable> {
  override fun accept(t: Throwable) {
    Timber.e(t)
  }
}

internal object ListSizeFilter : Predicate<List<Message?>> {
  override fun test(list: List<Message?>): Boolean {
    return list.size > 0
  }
}

internal object NoticeErrorLogger : Consumer<Throwable> {
  override fun accept(t: Throwable) {
    Timber.e(t)
  }
}

internal object TaskErrorLogger : Consumer<Throwable> {
  override fun accept(t: Throwable) {
    Timber.e(t)
  }
}

/**
 * Prints the error text to standard output as well as logging it.
 */
internal object SettingErrorLogger : Consumer<Throwable> {
  override fun accept(t: Throwable) {
    val message = "initiateListener getSettingRx error : " + t.message
    println(message)
    Timber.e(t)
  }
}

/**
 * Applies one ack to a message according to its type and returns the same object; types other than
 * sent, read and error leave it unchanged.
 */
private class SendStatusMapper(
    private val serverId: String,
    private val presenter: BaseConversationPresenter<*>,
    private val messageAckData: AckEvent
) : Function<Message, Message> {
  override fun apply(message: Message): Message {
    when (messageAckData.type) {
      AckEvent.AckEventType.sent -> {
        // A sent ack takes the server's timestamp and the server id paired with this message in
        // onAck.
        message.time = messageAckData.message.timestamp
        message.status = 2
        message.serverID = serverId
      }
      AckEvent.AckEventType.read -> {
        message.status = 7
        // Each read ack adds one, so the same read ack delivered twice counts twice.
        message.readCounter = message.readCounter + 1
        Timber.d("read ack %s", message.id)
      }
      AckEvent.AckEventType.error -> {
        message.status = 12
        // Both screen calls go through view!!, so an error ack needs an attached screen.
        if (messageAckData.message.message != null) presenter.view!!.showToast("This user has been removed from the team")
        if (presenter.thread.type == 1) presenter.view!!.setUnreadCount(1)
      }
      else -> {
      }
    }

    return message
  }
}


internal class MessageIdFilter(private val messageId: String) : Predicate<Message> {
  override fun test(message: Message): Boolean {
    return message.id.equals(messageId)
  }
}

internal class MessageIdEqualsFilter(private val id: String) : Predicate<Message> {
  override fun test(m: Message): Boolean {
    return m.id == id
  }
}

/**
 * The server URI is always set; the thumbnail URI only for a non-empty path.
 */
internal class MediaUriMapper(
    private val originalPath: String, private val path: String?
) : Function<Message, Message> {
  override fun apply(message: Message): Message {
    message.serverMediaUri = originalPath
    if (path != null && path.isNotEmpty()) {
      message.serverMediaThumbUri = path
    }
    message.mediaStatus = 9
    return message
  }
}

internal class MessageIdMatchFilter(private val id: String) : Predicate<Message> {
  override fun test(m: Message): Boolean {
    return m.id == id
  }
}

/**
 * Changes mediaStatus on the given message and returns the same object.
 */
internal object MediaPendingMapper : Function<Message, Message> {
  override fun apply(message: Message): Message {
    message.mediaStatus = 4
    return message
  }
}

internal class MessageIdCompareFilter(private val messageId: String) : Predicate<Message> {
  override fun test(message: Message): Boolean {
    return message.id == messageId
  }
}

internal object OpenErrorLogger : Consumer<Throwable> {
  override fun accept(t: Throwable) {
    Timber.e(t)
  }
}

internal object SyncErrorLogger : Consumer<Throwable> {
  override fun accept(t: Throwable) {
    Timber.e(t)
  }
}

// Appends the unread section marker after the last message, then reverses the list.
internal object UnreadSectionAppender : Function<MutableList<Message>, MutableList<Message>> {
  /**
   * An empty list throws here, because last() needs an element.
   */
  override fun apply(list: MutableList<Message>): MutableList<Message> {
    // The index argument is the size before the add: [a, b] gives 2 and b's time, and the result
    // is [marker, b, a].
    list.add(Message("UNREAD_SECTION", 400, list.size, list.last().time))
    list.reverse()
    return list
  }
}

  /**
   * The users typing in the thread on screen, by user id, as the socket reports them.
   */
  val typingUserIds: MutableSet<String> = LinkedHashSet()

  override fun setTypingState(id: String, isTyping: Boolean) {
    // A set, so a repeated typing report adds nothing, and removing an absent id is a no-op;
    // insertion order is kept.
    if (isTyping) typingUserIds.add(id) else typingUserIds.remove(id)
  }

  /**
   * Attaches the screen; the tag names the protocol (or thread) it was opened for, none gives an
   * empty tag.
   */
  open fun attachView(view: V, protocolType: String?) {
    // A null protocol type becomes the empty tag.
    attach(view, protocolType ?: "")
  }

  /**
   * The screen came to the front: whatever of the thread is still unsent goes out again.
   */
  open fun onStart() {
    // Resends whatever is unsent each time the screen starts; nothing is loaded here.
    retryUnsent()
  }

  /**
   * Reads the open thread again from storage after a change, as reloadSelectedBoard does for the
   * board; the thread stays the open one.
   */
  protected val conversationUpdater = ConversationUpdater()

  inner class ConversationUpdater {
    fun refresh() {
      // Replaces only the repository's current thread. The presenter's own thread field keeps what
      // setThread stored, and nothing happens when there is no current thread or the lookup
      // returns null.
      conversationRepository.currentThread?.threadId?.let { conversationRepository.findThreadById(it) }
          ?.let { conversationRepository.currentThread = it }
    }
  }

  open fun setCurrentThread(thread: ConversationThread) {
    // The same as setThread, including registering the thread with the socket.
    setThread(thread)
  }

  /**
   * Loads the page of the thread around the message (by its server id) from the socket and shows
   * it; the loadType (Constants.LOAD_TYPE_*) says what the jump is for.
   */
  open fun jumpToMessage(message: Message, loadType: Int) {
    val current = thread
    // The target is found by its server id. toList gathers every emitted message into one list,
    // which is shown in the order emitted, with no reversal.
    addDisposable(chatSocketManager.getAroundMessages(current.threadId ?: "", current.type,
        message.serverID, ChatSocketManager.featureTopic, AROUND_PAGE_SIZE, true)
        .toList()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ list ->
          view?.hideLoading()
          view?.onMessagesLoaded(LinkedList(list))
        }, { t ->
          view?.hideLoading()
          LoadErrorLogger.accept(t)
        }))
  }

  /**
   * How many messages jumpToMessage asks the socket for around the target.
   */
  private val AROUND_PAGE_SIZE = 40

  /**
   * Pulls the page of the thread's history before the message with this server id (the latest
   * page when empty) from the server. The processor stores it as history, the thread no longer
   * needs loading, and its stored messages are shown again.
   */
  open fun loadHistory(beforeServerId: String) {
    val current = thread
    val threadId = current.threadId ?: return
    // An empty beforeServerId asks for the latest page.
    addDisposable(chatSocketManager.getOldestMessages(threadId, current.type, beforeServerId)
        .toList()
        .subscribeOn(Schedulers.io())
        .doOnSuccess { conversationRepository.updateThreadColumn(threadId, ConversationThread.NEED_LOAD_MESSAGE, false) }
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ loadMessages("") }, { LoadErrorLogger.accept(it) }))
  }

  // ---- The rest of ChatView: what the screen asks of the conversation ----

  private var subtitle: String = ""
  private var recording = false
  private var atBottom = true
  private var inputEnabled = true
  private var empty = false
  /**
   * Stays -1 until scrollToPosition records a position.
   */
  private var unreadSectionPosition = -1

  /** The subtitle of the conversation (typing or presence), as last set. */
  fun subtitle(): String = subtitle

  /** True while the voice recorder is open. */
  fun isRecording(): Boolean = recording

  /** True while the composer takes input. */
  fun isInputEnabled(): Boolean = inputEnabled

  /** True while the thread has no message to show. */
  fun isEmpty(): Boolean = empty

  override fun showMessageDetail(id: String) {
    // An id with no stored message is ignored.
    messageRepository.findMessageById(id)?.let { showMessageDetail(it) }
  }

  /**
   * The message is marked and drawn again, so its row stands out.
   */
  override fun showMessageDetail(message: Message) {
    // The flag lives on the object, and hideMessage clears it.
    message.isSelected = true
    updateMessage(message)
  }

  override fun finishLoading() {
    loading = false
    view?.hideLoading()
  }

  override fun showTitle(title: String) {
    // Only the title field changes; nothing is drawn here.
    this.title = title
  }

  override fun setSubtitle(subtitle: String) {
    this.subtitle = subtitle
  }

  override fun showThread(thread: ConversationThread?) {
    // A null thread is ignored. Any other thread goes through setThread, so the socket also learns
    // it is active.
    thread?.let { setThread(it) }
  }

  /**
   * Every row of the list is drawn again.
   */
  override fun notifyDataChanged() {
    // The predicate matches every row and the replacement returns each row unchanged.
    view?.updateMessageWhere(null, { true }, { it }, false, false, null)
  }

  override fun startRecording() {
    recording = true
  }

  override fun stopRecording() {
    recording = false
  }

  override fun isAtBottom(): Boolean = atBottom

  /**
   * The list goes to its last message.
   */
  override fun scrollToBottom() {
    atBottom = true
    // No row matches, so nothing is replaced. atBottom is set before the screen is asked.
    view?.updateMessageWhere(null, { false }, { it }, true, true, null)
  }

  override fun disableInput() {
    inputEnabled = false
  }

  override fun enableInput() {
    inputEnabled = true
  }

  override fun openUrl(url: String) {
    // Both openUrl and copyText hand the string to the screen's showMessage.
    view?.showMessage(url)
  }

  override fun copyText(message: String) {
    view?.showMessage(message)
  }

  override fun updateMessageAt(message: Message?, position: Int) {
    // Rows are found by the message's id, not by position, and a null message is ignored.
    message?.let { updateMessage(it) }
  }

  /**
   * The list leaves the bottom for the unread section at this position.
   */
  override fun scrollToPosition(keyUnreadSection: Int) {
    unreadSectionPosition = keyUnreadSection
    atBottom = false
  }

  override fun showTask(task: me.galmevan.core.database.model.Task) {
    view?.logMessage("TASK", task.toString())
  }

  override fun refreshList() {
    notifyDataChanged()
  }

  override fun hideEmpty() {
    empty = false
  }

  /**
   * The thread has no message: the list is emptied.
   */
  override fun showEmpty() {
    empty = true
    // A new empty list replaces what the screen shows.
    view?.onMessagesLoaded(LinkedList())
  }

  /**
   * The composed text was cleared, so the user is no longer typing.
   */
  override fun clearInput() {
    // Clears the typing state for the signed-in user's own id.
    setTypingState(userId, false)
  }

  /**
   * The message is drawn again and the list goes to it.
   */
  override fun showMessage(m: Message) {
    view?.updateMessageWhere(null, { it?.id == m.id }, { m }, true, true, m.id)
  }

  /**
   * The download's progress reaches the message rows; the download is queued.
   */
  override fun showDownload(task: com.liulishuo.okdownload.DownloadTask) {
    // The listener is registered before the task is queued, so progress from its start reaches it.
    messageRepository.registerDownloadListener(task)
    downloadManager.enqueue(task)
  }

  override fun updateMessageCounter(m: Message, count: Int) {
    m.readCounter = count
    updateMessage(m)
  }

  override fun updateMessageFlag(m: Message, position: Int) {
    updateMessage(m)
  }

  override fun showRetry() {
    retryUnsent()
  }

  override fun hideMessage(m: Message) {
    m.isSelected = false
    updateMessage(m)
  }

  /**
   * Stores the message's current value of the field (its column), then draws it again.
   */
  override fun updateMessageField(m: Message, field: String, position: Int) {
    try {
      // getDeclaredField finds only fields declared in Message itself, not inherited ones. For
      // "status" it stores m.status under that column.
      val javaField = Message::class.java.getDeclaredField(field)
      javaField.isAccessible = true
      messageRepository.updateMessageField(m.id, field, javaField.get(m))
    } catch (e: NoSuchFieldException) {
      // An unknown field name is only logged, nothing is stored, and the row is still redrawn.
      Timber.e(e)
    } catch (e: SQLException) {
      Timber.e(e)
    }
    updateMessage(m)
  }

  override fun showThreadUpdate(thread: ConversationThread, b: Boolean) {
    setThread(thread)
    // The screen's unread count changes only when b is true.
    if (b) view?.setUnreadCount(thread.unreadCount)
  }

  /**
   * The message's text is wiped, in the store and on screen.
   */
  override fun deleteMessage(m: Message) {
    // The text is cleared in memory first; a failed store is only logged, and the row is redrawn
    // anyway.
    m.message = ""
    try {
      messageRepository.updateMessageField(m.id, "message", "")
    } catch (e: SQLException) {
      Timber.e(e)
    }
    updateMessage(m)
  }

  override fun showImage(originalPath: android.graphics.Bitmap, m: Message) {
    // Only the message's row is redrawn.
    updateMessage(m)
  }

  /**
   * The listener hears of the thread's messages as they are stored.
   */
  override fun showLoadState(l: me.galmevan.core.database.repository.message.MessageListener) {
    messageRepository.addMessageListener(l)
  }
}
