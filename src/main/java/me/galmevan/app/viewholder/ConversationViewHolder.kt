/*
 * Two row holders for conversation lists. ConversationViewHolder binds a message and thread pair:
 * it fills the name, the latest text with bold mention names, the sender in type-2 threads, the
 * time and the avatar. It reports a click with the bound pair. ConversationThreadViewHolder binds
 * a ConversationThread alone: it adds an unread badge and selection state, shows mentions as plain
 * names, and reports both click and long press. Both rely on a bind happening before any click,
 * since clicks use the stored item.
 */
package me.galmevan.app.viewholder

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.StyleSpan
import android.util.Pair
import android.view.View
import android.widget.TextView
import java.util.regex.Pattern
import kotlinx.android.extensions.LayoutContainer
import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.base.holder.BaseLifecycleViewHolder
import me.galmevan.app.base.holder.BaseRecyclerViewHolder
import me.galmevan.app.ui.view.ProfileImageView
import me.galmevan.app.ui.view.ProfpicImageView
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.Message
import me.galmevan.core.util.view.formatRelativeDate
import me.galmevan.core.util.view.updateVisibility

class ConversationViewHolder(override val containerView: View) : BaseRecyclerViewHolder<Pair<Message, ConversationThread>>(containerView), LayoutContainer {

  private var listener: OnConversationClickListener? = null

  /**
   * Stored on bind so that onClick can hand the same pair to the listener.
   */
  private var boundItem: Pair<Message, ConversationThread>? = null

  override fun onClick(v: View?) {
    super.onClick(v)
    // A click before the first bind is ignored.
    if (boundItem != null)
      listener?.onConversationClick(boundItem!!)
  }

  override fun bind(item: Pair<Message, ConversationThread>?, position: Int) {
    // Null data is rejected by throwing, unlike the thread holder, which ignores it.
    if (item == null) {
      throw Exception("null data")
    }
    boundItem = item
    val message = item.first
    val threadData = item.second
    val notificationBadge = containerView.findViewById<TextView>(ViewIds.notification_badge)
    // The badge is always hidden in this row, whatever the thread holds.
    notificationBadge.updateVisibility(false)
    val nameTv = containerView.findViewById<TextView>(ViewIds.name_tv)
    with(nameTv) {
      ellipsize = TextUtils.TruncateAt.END
      setSingleLine(true)
      setHorizontallyScrolling(false)
      text = threadData.threadName
    }
    val latestChatTv = containerView.findViewById<TextView>(ViewIds.latest_chat_tv)
    with(latestChatTv) {
      ellipsize = TextUtils.TruncateAt.END
      setHorizontallyScrolling(false)
      setSingleLine(true)
      text = formatMentions(message.message)
    }
    containerView.findViewById<TextView>(ViewIds.latest_chat_from_tv).apply {
      if (threadData.type == 2 &&
          message.fromUser != null) {
        updateVisibility(true)
        text = String.format("%s: ",
            when (message.fromUser?.isOwnProfile) {
              false -> message.fromUser?.name
              else -> message.fromUser?.name
            })
      } else updateVisibility(false)
    }
    val infoTv = containerView.findViewById<TextView>(ViewIds.info_tv)
    infoTv.text = formatRelativeDate(message.time)
    val avatar = containerView.findViewById<ProfileImageView>(ViewIds.avatar)
    // Types 1, 2 and 5 pick cast, user and thread avatar kinds. Any other type falls back to cast.
    avatar.type = when {
      threadData.type == 1 -> ProfileImageView.castType()
      threadData.type == 2 -> ProfileImageView.userType()
      threadData.type == 5 -> ProfileImageView.threadType()
      else -> ProfileImageView.castType()
    }
    // Both ids take the thread id, so the image loads by thread whatever the avatar kind.
    avatar.userID = threadData.threadId
    avatar.threadID = threadData.threadId
    // The second argument maps type 2 to 1 and type 5 to 2. Others use the default. lastModified
    // is passed alongside.
    avatar.loadImage(threadData.threadId, when {
                                            threadData.type == 1 -> ProfpicImageView.getDefaultType()
                                            threadData.type == 2 -> 1
                                            threadData.type == 5 -> 2
                                            else -> ProfpicImageView.getDefaultType()
                                          },
                                          threadData.lastModified)
  }

  // Replaces each "<$uuid,name$>" mention with the bold name
  fun formatMentions(message: String): SpannableStringBuilder {
    // Group 1 captures "uuid,rest", where the uuid is in 8-4-4-4-12 hex form. The lazy (.*?) stops
    // at the first "$>".
    val mentionPattern = Pattern.compile(
        "<\\$((([a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}){1}),(.*?))\\$>")
    var matcher = mentionPattern.matcher(message)
    val ssb = SpannableStringBuilder(message)
    while (matcher.find()) {
      val m = matcher.group(1)
      // Splits on every comma, so only the part between the first and second comma becomes the
      // name. When the name is empty, dropLastWhile leaves one element and the name becomes "".
      val p = m.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
      val name = p.getOrElse(1) { "" }
      // Example: "Hi <$123e4567-e89b-12d3-a456-426614174000,Ann$>!" becomes "Hi Ann!", with "Ann"
      // bold at indices 3 to 6.
      ssb.replace(matcher.start(), matcher.end(), name)
      ssb.setSpan(StyleSpan(Typeface.BOLD), matcher.start(), matcher.start() + name.length,
          Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
      // The text shifted after the replace, so matching restarts on the edited builder. Earlier
      // replacements no longer contain the markup and are not matched again.
      matcher = mentionPattern.matcher(ssb)
    }
    return ssb
  }

  interface OnConversationClickListener {
    fun onConversationClick(item: Pair<Message, ConversationThread>)
  }

  /**
   * Only stores the listener that onClick reports to.
   */
  fun bindUntilEvent(listener: OnConversationClickListener) {
    this.listener = listener
  }

  /** The adapters call bind; a non-null item binds the same way. */
  override fun bindData(item: Pair<Message, ConversationThread>, position: Int) = bind(item, position)
}

/**
 * One thread of the conversation list (view_conversation_list_row): picture, name, the latest
 * message with its sender in group threads, its time and the unread badge. A click opens the
 * thread; a long press asks for its actions. In a picking list (selectable) the row shows whether
 * its thread is picked.
 */
class ConversationThreadViewHolder(
  override val containerView: View,
  /** The list's subscriptions, cleared together when the list goes away. */
  private val disposableBag: c.b.a.a.a_2,
  private val selectable: Boolean
) : BaseLifecycleViewHolder<ConversationThread>(containerView, disposableBag), LayoutContainer, View.OnLongClickListener {

  /**
   * What the thread rows report to their list.
   */
  interface ThreadActionListener : ThreadRowCallbacks

  /**
   * Receives clicks and long presses. It may be null, in which case both are ignored.
   */
  private var listener: ThreadActionListener? = null
  /**
   * Set on every bind, including to null. Clicks use this value.
   */
  private var thread: ConversationThread? = null

  init {
    containerView.setOnLongClickListener(this)
  }

  /**
   * Sets the listener the row reports to.
   */
  fun bindUntilEvent(listener: ThreadActionListener?) {
    this.listener = listener
  }

  fun bindData(item: ConversationThread, position: Int) = bind(item, position)

  /**
   * A null item clears the stored thread and returns early. The views keep whatever the previous
   * bind set, but clicks then do nothing.
   */
  fun bind(data: ConversationThread?, position: Int) {
    thread = data
    val item = data ?: return
    containerView.findViewById<TextView>(ViewIds.name_tv)?.text = item.threadName
    containerView.findViewById<TextView>(ViewIds.latest_chat_tv)?.text = formatMentions(item.latestChat ?: "")
    containerView.findViewById<TextView>(ViewIds.latest_chat_from_tv)?.let {
      // The sender is named only in group (board, cast) threads.
      val fromName = item.latestChatFromUser?.name
      // The prefix needs both a non-1 type and a non-empty sender name. Otherwise the text is
      // emptied and hidden.
      val showFrom = item.type != 1 && !fromName.isNullOrEmpty()
      it.text = if (showFrom) "$fromName:" else ""
      it.updateVisibility(showFrom)
    }
    containerView.findViewById<TextView>(ViewIds.info_tv)?.text =
      if (item.latestChatTime > 0) formatRelativeDate(item.latestChatTime) else ""
    containerView.findViewById<TextView>(ViewIds.notification_badge)?.let {
      // Example: 150 unread shows "99+", 7 shows "7", and 0 hides the badge.
      it.text = if (item.unreadCount > 99) "99+" else item.unreadCount.toString()
      it.updateVisibility(item.unreadCount > 0)
    }
    val threadId = item.threadId
    val avatar = containerView.findViewById<ProfileImageView>(ViewIds.avatar)
    // With no thread id, or no avatar in the layout, the avatar keeps its previous state.
    if (avatar != null && threadId != null) {
      // Personal threads show the user's picture, boards (2) and casts (5) their own.
      avatar.type = when (item.type) {
        1 -> ProfileImageView.userType()
        2 -> ProfileImageView.boardType()
        else -> ProfileImageView.castType()
      }
      avatar.userID = threadId
      avatar.threadID = threadId
      avatar.loadImage(threadId, when (item.type) {
        1 -> ProfpicImageView.getDefaultType()
        2 -> 1
        else -> 2
      }, item.lastModified)
    }
    // Outside picking lists, the row's selected state is left untouched.
    if (selectable) {
      containerView.isSelected = item.isSelected
    }
  }

  /**
   * The latest message with each mention shown as its bare name.
   */
  private fun formatMentions(message: String): String =
    message.replace(Regex("<\\$[a-fA-F0-9-]{36},(.*?)\\$>"), "$1")

  /**
   * Reports only the thread stored by the last bind.
   */
  override fun onClick(view: View) {
    thread?.let { listener?.onThreadClick(it) }
  }

  /**
   * Returns false when there is no thread or no listener, so the long press is not consumed.
   * adapterPosition is passed as the holder's current position.
   */
  override fun onLongClick(view: View?): Boolean {
    val current = thread ?: return false
    val target = listener ?: return false
    target.onThreadLongClick(current, adapterPosition)
    return true
  }
}
