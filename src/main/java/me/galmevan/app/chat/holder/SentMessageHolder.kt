/*
 * Binds one sent chat message to its row. The bound fields are the time, a pending or failed icon,
 * a forwarded label, a preview of the quoted message, the balloon background and a tap handler on
 * the date/status frame that can open receipt details. The constructor finds every view once, and
 * bind then refills them for each message. bind must run before openReceiptDetail, getMessage or
 * _message, because message is lateinit. parseMentions turns mention tokens into plain names for
 * the quote preview. The listener's default methods all forward to one of its two onMessageAction
 * overloads.
 */
package me.galmevan.app.chat.holder

import android.app.Activity
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.signature.ObjectKey
import com.medupmessenger.R

import java.util.regex.Pattern

import me.galmevan.app.d.holder.message.MessageViewHolder
import me.galmevan.app.ui.activity.ReceiptDetailActivity
import me.galmevan.app.util.GlideHelper
import me.galmevan.app.util.features.ContextColors
import me.galmevan.app.util.features.highlightMatch
import me.galmevan.core.database.model.Message
import me.galmevan.core.util.view.applyMarkdown
import me.galmevan.core.util.view.formatTime24h
import me.galmevan.core.util.view.takeFirst
import me.galmevan.core.util.view.updateVisibility

/**
 * Each view is looked up by ID in the init block. A layout that lacks any view read with !! there
 * throws as soon as the holder is built.
 */
abstract class SentMessageHolder(itemView: View,threadType: Int) : MessageViewHolder(itemView,threadType) {

    /**
     * Only the two onMessageAction overloads are abstract. An implementer can override a named
     * callback to tell the actions apart, or leave it to fall through.
     */
    interface MessageActionListener {
        fun onMessageAction(message: Message)
        fun onMessageAction(message: Message, position: Int)

        /** A long press on a sent row: the action menu, as onMessageAction(message, position). */
        fun onMessageLongClick(message: Message, position: Int) = onMessageAction(message, position)

        /**
         * This has the same default as onMessageLongClick. Overriding one name leaves the other
         * still forwarding to onMessageAction(message, position).
         */
        fun onMessageLongClicked(message: Message, position: Int) = onMessageAction(message, position)

        /** A tap on the quoted message of a sent row, as onMessageAction(message). */
        fun onQuoteClicked(message: Message) = onMessageAction(message)

        /**
         * onReplyClick, onReplyMessageClick and onReplyMessageClicked each default to
         * onMessageAction(message), with no position.
         */
        fun onReplyClick(message: Message) = onMessageAction(message)

        fun onReplyMessageClick(message: Message) = onMessageAction(message)

        fun onReplyMessageClicked(message: Message) = onMessageAction(message)
    }

    /**
     * This view is nullable because findViewById may miss it, yet bind uses !! on it. A layout
     * bound here must therefore contain date_status_frame.
     */
    private val dateStatusFrame: LinearLayout?
    private val readStatusText: TextView?
    @get:JvmName("boundMessage") protected lateinit var message: Message
    private val timeText: TextView
    private val pendingIcon: ImageView
    private val forwardedLabel: TextView?
    @get:JvmName("quotedReplyMessage") protected var replyMessage: Message? = null
    @get:JvmName("replyLayoutView") protected val replyLayout: LinearLayout
    private val replyImagePreview: ImageView
    @get:JvmName("replyUserNameView") protected val replyUserName: TextView
    @get:JvmName("replyMessageTextView") protected val replyMessageText: TextView
    private val replyTypeIcon: ImageView
    private val balloonBody: View

    /**
     * This only hides readStatusText, as the group variant does, so single and group threads end
     * up with the same status view.
     */
    private fun updateReadStatusSingle(message: Message) {
        updateVisibility(readStatusText!!,false)
    }

    private fun updateReadStatusGroup(message: Message) {
        updateVisibility(readStatusText!!,false)
    }


    @Throws(Exception::class)
    override fun bind(message: Message?, position: Int) {
        // The base class binds first, so a null message reaches super.bind before the exception
        // below is thrown.
        super.bind(message, position)
        if (message == null) {
            throw Exception("null data on viewholder")
        }
        this.message = message
        timeText.text = formatTime24h(message.time)
        // For status 5, the time is hidden and the pending icon is shown. For status 12, the time
        // stays visible and the failed icon is shown. For any other status, the time is shown and
        // the icon is hidden, though its image is still set to pending.
        timeText.visibility = if (message.status == 5) View.GONE else View.VISIBLE
        pendingIcon.visibility = if (message.status == 5 || message.status == 12) View.VISIBLE else View.GONE
        pendingIcon.setImageResource(if (message.status == 12) R.drawable.ic_failed_chats else R.drawable.ic_pending_chats)
        // Types 1 and 3 use the single-chat status and types 2 and 5 the group status. Any other
        // type, such as 4, throws IllegalStateException.
        when (type) {
            1 -> {
                updateReadStatusSingle(message)
            }
            2 -> {
                updateReadStatusGroup(message)
            }
            3 -> {
                updateReadStatusSingle(message)
            }
            5 -> {
                updateReadStatusGroup(message)
            }
            else -> throw IllegalStateException("Should have a same thread type like in the rule")
        }

        if (!TextUtils.isEmpty(message.forwardedFrom)) {
            updateVisibility(forwardedLabel!!,true)
            val forwardedFromUser = message.forwardedFromUser
            // The sender's name is used when one is present. Otherwise the raw forwardedFrom value
            // is shown, with the same string passed to highlightMatch as its match.
            if (forwardedFromUser != null && !TextUtils.isEmpty(forwardedFromUser.name)) { // Forwarded from user
                forwardedLabel!!.text = highlightMatch(String.format(viewContext.getString(R.string.forwarded_from),forwardedFromUser.name!!),forwardedFromUser.name!!)
            } else { // Forwarded from ID
                forwardedLabel!!.text = highlightMatch(String.format(viewContext.getString(R.string.forwarded_from), message.forwardedFrom!!), message.forwardedFrom!!)
            }
        } else {
            updateVisibility(forwardedLabel!!,false)
        }

        val reply = message.messageQuote
        if (reply != null) {
            // A forwarded message keeps its quote hidden, but the quote views below are still
            // filled in.
            if (TextUtils.isEmpty(message.forwardedFrom)) {
                updateVisibility(replyLayout!!,true)

            } else {
                updateVisibility(replyLayout!!,false)
            }
            replyMessage = Message(reply.id).apply {

                serverID = reply.serverId
            }
            // The name comes first from the quote's fromUserName, then from the quote's fromUser
            // name, and lastly from the sender of the message being bound.
            replyUserName.text =  if (!reply.fromUserName.isNullOrEmpty() ) reply.fromUserName else if (reply.fromUser != null) reply.fromUser!!.name else message.fromUser?.name
            // The quote's type picks the preview. Type 2 is a location, 3 or 4 a contact, 5 a
            // photo, 6 a video, 7 a voice message, 8 a document and 12 a task. Any other type is
            // shown as plain text with both icons hidden.
            when (reply.messageType) {

                2 -> {
                    updateVisibility(replyImagePreview,false)
                    updateVisibility(replyTypeIcon,true)
                    replyTypeIcon.setImageResource(R.drawable.ic_locationicon_chats_sent)
                    replyMessageText.text = if (TextUtils.isEmpty(reply.message)) viewContext.getString(R.string.location) else reply.message
                }

                3, 4 -> {
                    updateVisibility(replyImagePreview,false)
                    updateVisibility(replyTypeIcon,true)
                    replyTypeIcon.setImageResource(R.drawable.ic_contacticon_chats_sent)
                    replyMessageText.text = if (reply.message.isEmpty()) viewContext.getString(R.string.contact) else reply.message
                }

                5 -> {
                    // The cache signature is keyed by the bound message's id rather than the
                    // quote's, so each row caches its own thumbnail entry.
                    com.bumptech.glide.Glide.with(viewContext).load(reply.mediaThumb).skipMemoryCache(false).signature(ObjectKey(message.id)).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(replyImagePreview)

                    updateVisibility(replyImagePreview,true)
                    updateVisibility(replyTypeIcon,true)
                    replyTypeIcon.setImageResource(R.drawable.ic_imageicon_chats_sent)
                    // A photo caption has its mention tokens replaced by names without styling,
                    // and only then goes through applyMarkdown.
                    replyMessageText.text = if (TextUtils.isEmpty(reply.message)) viewContext.getString(R.string.photo) else parseMentions(reply.message, false).applyMarkdown()
                }

                8 -> {
                    updateVisibility(replyImagePreview,false)
                    updateVisibility(replyTypeIcon,true)
                    replyTypeIcon.setImageResource(R.drawable.ic_documenticon_chats_sent)
                    replyMessageText.text = if (reply.message.isEmpty()) viewContext.getString(R.string.document) else reply.message
                }

                6 -> {
                    com.bumptech.glide.Glide.with(viewContext).load(reply.mediaThumb).skipMemoryCache(false).signature(ObjectKey(message.id)).diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(replyImagePreview)

                    updateVisibility(replyImagePreview,true)
                    updateVisibility(replyTypeIcon,true)
                    replyTypeIcon.setImageResource(R.drawable.ic_videoicon_chats_sent)
                    replyMessageText.text = if (TextUtils.isEmpty(reply.message)) viewContext.getString(R.string.video) else parseMentions(reply.message, false).applyMarkdown()
                }

                7 -> {
                    updateVisibility(replyImagePreview,false)
                    updateVisibility(replyTypeIcon,true)
                    replyTypeIcon.setImageResource(R.drawable.ic_audioicon_chats_sent)
                    // A voice message always shows the fixed label, even if the quote has text.
                    replyMessageText.text = viewContext.getString(R.string.voice_message)
                }

                12 -> {
                    updateVisibility(replyImagePreview,false)
                    updateVisibility(replyTypeIcon,true)
                    // The type icon is made visible, but no image is set for it here.
                    replyMessageText.text = viewContext.getString(R.string.task)
                }

                else -> {
                    updateVisibility(replyImagePreview,false)
                    updateVisibility(replyTypeIcon,false)
                    replyMessageText.text = parseMentions(reply.message, false).applyMarkdown()
                }
            }
        } else {
            updateVisibility(replyLayout!!,false)
        }
        // The background is chosen anew on every bind, so a recycled row does not keep a previous
        // row's selected look.
        balloonBody!!.background = viewContext.resources.getDrawable(if (message.isSelected) R.drawable.shape_selected_chat_balloon_sent else R.drawable.shape_chat_balloon_sent)
        // Setting the listener on every bind replaces the one from the row's earlier message.
        dateStatusFrame!!.setOnClickListener { openReceiptDetail() }
    }


    protected fun getMessage(): Message {
        return message
    }


    fun getForwardedLabel(): TextView? {
        return forwardedLabel
    }

    protected fun getReplyMessage(): Message? {
        return replyMessage
    }


    fun getReplyLayout(): LinearLayout? {
        return replyLayout
    }


    fun getReplyMessageText(): TextView {
        return replyMessageText
    }

    fun getReplyUserName(): TextView {
        return replyUserName
    }



    init {

        dateStatusFrame = itemView.findViewById(R.id.date_status_frame)
        readStatusText = itemView.findViewById(R.id.balloon_item_status)
        timeText = itemView.findViewById(R.id.balloon_item_timestamp)!!
        pendingIcon = itemView.findViewById(R.id.balloon_item_status_pending)!!
        forwardedLabel = itemView.findViewById(R.id.forwarded_label)
        replyLayout = itemView.findViewById(R.id.replyLayout)
        replyImagePreview = itemView.findViewById(R.id.imgPreviewReply)!!
        replyUserName = itemView.findViewById(R.id.txtUserNameReply)!!
        replyMessageText = itemView.findViewById(R.id.txtMessageReply)!!
        replyTypeIcon = itemView.findViewById(R.id.imgMessageReplyType)!!
        balloonBody = itemView.findViewById(R.id.balloon_body)!!
        val resource = itemView.context


        val mSent = resource.getString(R.string.chat_sent)
        val mRead = resource.getString(R.string.chat_read_personal)
        // The holder itself is passed as the long-click listener for the whole row.
        view.setOnLongClickListener(this)


    }

    fun openReceiptDetail() {
        // Details open for an id starting with "p-" whose status is 7, or for any message with
        // readCounter above 0. A non-empty serverID is needed as well. For example, id "p-9",
        // status 7, readCounter 0 and serverID "s1" opens the screen, while the same message with
        // an empty serverID does nothing.
        if ((takeFirst(message.id, 2) == "p-" && message.status == 7) || message.readCounter > 0) {
            if (!TextUtils.isEmpty(message.serverID)) {
                // The context is cast to Activity, so a row inflated with a non-Activity context
                // would throw ClassCastException here.
                viewContext.startActivity(ReceiptDetailActivity.createIntent(viewContext as Activity, message))
            }
        }
    }


    // Replaces each <$uuid,name$> mention token with the name, optionally styled
    fun parseMentions(text: String, handleStyle: Boolean): SpannableStringBuilder {
        // Group 1 holds "uuid,name", where the name is matched lazily up to the first "$>". For
        // example, "Hi <$123e4567-e89b-12d3-a456-426614174000,Support$>" becomes "Hi Support".
        var pattern = Pattern.compile("<\\$((([a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}){1}),(.*?))\\$>")
        var matcher = pattern.matcher(text)
        val styledText = SpannableStringBuilder(text)
        while (matcher.find()) {
            // The name is the second comma-separated piece, so a name that contains commas keeps
            // only its first part. A token with an empty name, such as "uuid,", splits to one
            // piece and is removed entirely.
            val grp: Array<String> = matcher.group(1).split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val name = grp.getOrElse(1) { "" }
            styledText.replace(matcher.start(), matcher.end(), name)
            if (handleStyle) {
                // matcher.start() is still the token's start, which is now where the inserted name
                // begins, so each span covers exactly the name.
                styledText.setSpan(ForegroundColorSpan(ContextColors.getColor(viewContext, android.R.color.holo_blue_dark)), matcher.start(), matcher.start() + name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                styledText.setSpan(StyleSpan(Typeface.BOLD), matcher.start(), matcher.start() + name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            // The replacement shifts later offsets, so a fresh matcher scans the edited text from
            // the beginning. Any token already replaced no longer matches, which stops the loop.
            matcher = pattern.matcher(styledText)
        }
        return styledText
    }

    /**
     * parseMentions on the text itself, for the rows.
     */
    @JvmName("parseMentionsOf")
    fun String.parseMentions(handleStyle: Boolean): SpannableStringBuilder = parseMentions(this, handleStyle)

    /**
     * The bound message under the name the media rows use.
     */
    protected val _message: Message
        get() = message
}
