package app.chat.data

import app.chat.BasePresenter
import app.message.processor.ConnectionState
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import java.util.Collections
import timber.log.Timber
import me.galmevan.core.database.model.Message
import me.galmevan.core.util.StringUtils
import me.galmevan.core.util.events2.AckEvent
import me.galmevan.core.util.events2.ConnectionEvent

abstract class BaseConversationPresenter : BasePresenter<ConversationView>(), ChatView {
  internal object LoadErrorLogger : Consumer<Throwable> {
    override fun accept(t: Throwable) {
      Timber.e(t)
    }
  }

internal object ListNotEmptyFilter : Predicate<List<Message?>> {
  override fun test(list: List<Message?>): Boolean {
    return list.size > 0
  }
}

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

internal object ConnectedStateFilter : Predicate<ConnectionEvent> {
  override fun test(event: ConnectionEvent): Boolean {
    return event.state === ConnectionState.CONNECTED || event.state === ConnectionState.WAS_CONNECTED || event.state === ConnectionState.SUBSCRIBED
  }
}

internal object TextNotBlankFilter : Predicate<Message> {
  override fun test(message: Message): Boolean {
    return StringUtils.isNotEmpty(message.message)
  }
}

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

internal object SettingErrorLogger : Consumer<Throwable> {
  override fun accept(t: Throwable) {
    val message = "initiateListener getSettingRx error : " + t.message
    println(message)
    Timber.e(t)
  }
}

private class SendStatusMapper(
    private val serverId: String,
    private val presenter: BaseConversationPresenter,
    private val messageAckData: AckEvent
) : Function<Message, Message> {
  override fun apply(message: Message): Message {
    when (messageAckData.type) {
      AckEvent.AckType.sent -> {
        message.time = messageAckData.message.timestamp
        message.status = 2
        message.serverID = serverId
      }
      AckEvent.AckType.read -> {
        message.status = 7
        message.readCounter = message.readCounter + 1
        presenter.view!!.showToast("SUCCESS UPDATE READ ACK", message.id)
      }
      AckEvent.AckType.error -> {
        message.status = 12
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
  override fun apply(list: MutableList<Message>): MutableList<Message> {
    list.add(Message("UNREAD_SECTION", 400, list.size, list.last().time))
    list.reverse()
    return list
  }
}
}
