package app.chat.data

import app.chat.BasePresenter
import app.message.processor.ConnectionState
import e.c.g0.f_2
import e.c.g0.n
import e.c.g0.p
import java.util.Collections
import l.a.a_2
import me.galmevan.core.database.model.Message
import me.galmevan.core.util.StringUtils
import me.galmevan.core.util.events2.AckEvent
import me.galmevan.core.util.events2.ConnectionEvent

abstract class BaseConversationPresenter : BasePresenter<ConversationView>(), ChatView {
  internal object LoadErrorLogger : f_2<Throwable> {
    override fun a(t: Throwable) {
      a_2.a(t)
    }
  }

internal object ListNotEmptyFilter : p<List<Message?>> {
  override fun test(list: List<Message?>): Boolean {
    return list.size > 0
  }
}

internal object ReverseListMapper : n<List<Message?>, List<Message?>> {
  @Throws(Exception::class)
  override fun apply(`object`: List<Message?>): List<Message?> {
    Collections.reverse(`object`)
    return `object`
  }
}

internal object GetErrorLogger : f_2<Throwable> {
  override fun a(t: Throwable) {
    a_2.a(t)
  }
}

internal object GroupErrorLogger : f_2<Throwable> {
  override fun a(t: Throwable) {
    a_2.a(t)
  }
}

internal object ConnectedStateFilter : p<ConnectionEvent> {
  override fun test(event: ConnectionEvent): Boolean {
    return event.state === ConnectionState.CONNECTED || event.state === ConnectionState.WAS_CONNECTED || event.state === ConnectionState.SUBSCRIBED
  }
}

internal object TextNotBlankFilter : p<Message> {
  override fun test(message: Message): Boolean {
    return StringUtils.isNotEmpty(message.message)
  }
}

internal class ListConcatMapper(private val concatList: List<Message?>) :
    n<List<Message?>, ArrayList<Message?>> {
  override fun apply(`object`: List<Message?>): ArrayList<Message?> {
    val output = ArrayList<Message?>()
    output.addAll(`object`)
    output.addAll(concatList)
    return output
  }
}

internal object ListNotEmptyFilterZ : p<List<Message?>> {
  override fun test(list: List<Message?>): Boolean {
    return list.size > 0
  }
}

internal object ListIdentityMapper : n<List<Message?>, List<Message?>> {
  @Throws(Exception::class)
  override fun apply(messages: List<Message?>): List<Message?> {
    return messages
  }
}

internal object UpdateErrorLogger : f_2<Throwable> {
  override fun a(t: Throwable) {
    a_2.a(t)
  }
}

internal object ListHasItemsFilter : p<List<Message?>> {
  override fun test(list: List<Message?>): Boolean {
    return list.size > 0
  }
}

internal class UnreadSectionMerger(private val unreadMessages: MutableList<Message>) :
    n<List<Message?>, ArrayList<Message?>> {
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

internal object MediaStatusMapper : n<Message, Message> {
  override fun apply(message: Message): Message {
    message.mediaStatus = 4
    return message
  }
}

internal object ListNonEmptyPredicate : p<List<Message?>> {
  override fun test(list: List<Message?>): Boolean {
    return list.size > 0
  }
}

internal object OutErrorLogger : f_2<Throwable> {
  override fun a(t: Throwable) {
    a_2.a(t)
  }
}

internal object ListPassThroughMapper : n<List<Message?>, List<Message?>> {
  @Throws(Exception::class)
  override fun apply(messages: List<Message?>): List<Message?> {
    return messages
  }
}

internal object PollErrorLogger : f_2<Throwable> {
  override fun a(t: Throwable) {
    a_2.a(t)
  }
}

internal object RetryErrorLogger : f_2<Throwable> {
  override fun a(t: Throwable) {
    a_2.a(t)
  }
}

internal object DeleteErrorLogger : f_2<Throwable> {
  override fun a(t: Throwable) {
    a_2.a(t)
  }
}

internal object ListSizeFilter : p<List<Message?>> {
  override fun test(list: List<Message?>): Boolean {
    return list.size > 0
  }
}

internal object NoticeErrorLogger : f_2<Throwable> {
  override fun a(t: Throwable) {
    a_2.a(t)
  }
}

internal object TaskErrorLogger : f_2<Throwable> {
  override fun a(t: Throwable) {
    a_2.a(t)
  }
}

internal object SettingErrorLogger : f_2<Throwable> {
  override fun a(t: Throwable) {
    val message = "initiateListener getSettingRx error : " + t.message
    println(message)
    a_2.a(t)
  }
}

private class SendStatusMapper(
    private val serverId: String,
    private val presenter: BaseConversationPresenter,
    private val messageAckData: AckEvent
) : n<Message, Message> {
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


internal class MessageIdFilter(private val messageId: String) : p<Message> {
  override fun test(message: Message): Boolean {
    return message.id.equals(messageId)
  }
}

internal class MessageIdEqualsFilter(private val id: String) : p<Message> {
  override fun test(m: Message): Boolean {
    return m.id == id
  }
}

internal class MediaUriMapper(
    private val originalPath: String, private val path: String?
) : n<Message, Message> {
  override fun apply(message: Message): Message {
    message.serverMediaUri = originalPath
    if (path != null && path.isNotEmpty()) {
      message.serverMediaThumbUri = path
    }
    message.mediaStatus = 9
    return message
  }
}

internal class MessageIdMatchFilter(private val id: String) : p<Message> {
  override fun test(m: Message): Boolean {
    return m.id == id
  }
}

internal object MediaPendingMapper : n<Message, Message> {
  override fun apply(message: Message): Message {
    message.mediaStatus = 4
    return message
  }
}

internal class MessageIdCompareFilter(private val messageId: String) : p<Message> {
  override fun test(message: Message): Boolean {
    return message.id == messageId
  }
}

internal object OpenErrorLogger : f_2<Throwable> {
  override fun a(t: Throwable) {
    a_2.a(t)
  }
}

internal object SyncErrorLogger : f_2<Throwable> {
  override fun a(t: Throwable) {
    a_2.a(t)
  }
}

// Appends the unread section marker after the last message, then reverses the list.
internal object UnreadSectionAppender : n<MutableList<Message>, MutableList<Message>> {
  override fun apply(list: MutableList<Message>): MutableList<Message> {
    list.add(Message("UNREAD_SECTION", 400, list.size, list.last().time))
    list.reverse()
    return list
  }
}
}
