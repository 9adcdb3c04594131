/*
 * Shows one conversation row: the sender's name, the latest text with mention markup turned into
 * bold names, a relative time and the sender's avatar. bind keeps the bound message in a field
 * that onClick later passes to the listener. The listener is set apart from binding, through
 * bindUntilEvent or the property, so a click does nothing until both have been set.
 * applyMentionSpans edits a copy of the text and scans it again after each replacement.
 */
package me.galmevan.app.viewholder

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import kotlinx.android.extensions.LayoutContainer
import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.base.holder.BaseRecyclerViewHolder
import me.galmevan.app.ui.view.ProfileImageView
import me.galmevan.app.ui.view.ProfpicImageView
import me.galmevan.core.database.model.Message
import me.galmevan.core.util.view.formatRelativeDate
import me.galmevan.core.util.view.updateVisibility
import java.util.regex.Pattern

class MessageViewHolder(override val containerView: View) :
  BaseRecyclerViewHolder<Message>(containerView), LayoutContainer {

  /**
   * Left unchanged when bind receives null, because bind throws before it assigns anything.
   */
  private var message: Message? = null

  var listener: OnMessageClickListener? = null

  override fun onClick(v: View?) {
    super.onClick(v)
    // Forwards the last message that was bound; if nothing has been bound or no listener is set,
    // the tap is ignored.
    message?.let { listener?.onMessageClicked(it) }
  }

  override fun bind(message: Message?, position: Int) {
    // A null message falls through to the Elvis branch and throws "null data".
    message?.run {
      this@MessageViewHolder.message = this
      val notificationBadge = containerView.findViewById<TextView>(ViewIds.notification_badge)
      // The badge is hidden on every bind, whatever the message holds.
      notificationBadge.updateVisibility(visible = false)

      containerView.findViewById<TextView>(ViewIds.name_tv).ellipsize = TextUtils.TruncateAt.END
      containerView.findViewById<TextView>(ViewIds.name_tv).setSingleLine(true)
      containerView.findViewById<TextView>(ViewIds.name_tv).setHorizontallyScrolling(false)
      // If the sender is missing, the text is set to null and the name view shows nothing.
      containerView.findViewById<TextView>(ViewIds.name_tv).text = fromUser?.name

      containerView.findViewById<TextView>(ViewIds.latest_chat_tv).ellipsize = TextUtils.TruncateAt.END
      containerView.findViewById<TextView>(ViewIds.latest_chat_tv).setHorizontallyScrolling(false)
      containerView.findViewById<TextView>(ViewIds.latest_chat_tv).setSingleLine(true)
      // Inside run, this is the Message, so this.message is the message's own text and not the
      // holder's field.
      containerView.findViewById<TextView>(ViewIds.latest_chat_tv).text = applyMentionSpans(this.message)

      containerView.findViewById<TextView>(ViewIds.info_tv).text = formatRelativeDate(time)

      containerView.findViewById<ProfileImageView>(ViewIds.avatar).type = (ProfileImageView.castType())
      containerView.findViewById<ProfileImageView>(ViewIds.avatar).userID = fromUser?.id
      // Without a sender lastModified, the current time is passed, so that argument changes on
      // every bind.
      containerView.findViewById<ProfileImageView>(ViewIds.avatar).loadImage(
        fromUser?.id,
        ProfpicImageView.getDefaultType(),
        fromUser?.lastModified ?: System.currentTimeMillis()
      )

    } ?: throw Exception("null data")
  }

  /**
   * Each mention has the form "<$" followed by a hex id in 8-4-4-4-12 groups, a comma, a name and
   * "$>"; it is replaced by the bare name in bold. For example, "hi <$id,Ann$>" with a
   * 36-character id becomes "hi Ann", with bold over indices 3 to 6.
   */
  fun applyMentionSpans(string: String): SpannableStringBuilder {
    // check if string contains mention spans
    // <\$((([a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}){1}),(.*?))\$>
    val pattern = Pattern.compile("<\\$((([a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}){1}),(.*?))\\$>")
    // A var because a new matcher is made after every replacement.
    var matcher = pattern.matcher(string)

    val buffer = SpannableStringBuilder(string)

    while (matcher.find()) {
      // group(1) is "uuid,name", so index 1 is the name; a name containing a comma keeps only the
      // part before it, and an empty name leaves one element after dropLastWhile, so it becomes "".
      val name = matcher.group(1).split(",").dropLastWhile { it.isEmpty() }.getOrElse(1) { "" }

      // replace mention string with name
      buffer.replace(matcher.start(), matcher.end(), name)

      // apply span
      buffer.setSpan(
        StyleSpan(Typeface.BOLD), matcher.start(), matcher.start() + name.length,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
      )
      // The buffer got shorter, so the old matcher's positions no longer fit; the new matcher
      // starts from index 0 and skips names already put in place, because they no longer match the
      // pattern.
      matcher = pattern.matcher(buffer)
    }

    // The builder is a CharSequence, so the TextView keeps the bold spans.
    return buffer
  }

  /**
   * Implemented by whoever hosts the list, to be told which message was tapped.
   */
  interface OnMessageClickListener {
    fun onMessageClicked(message: Message)
  }

  /** The adapters call bind; a non-null item binds the same way. */
  override fun bindData(item: Message, position: Int) = bind(item, position)

  /**
   * Only stores the listener; a click uses it once a row has been bound.
   */
  fun bindUntilEvent(listener: OnMessageClickListener?) {
    this.listener = listener
  }
}
