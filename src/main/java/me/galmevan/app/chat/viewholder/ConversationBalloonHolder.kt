/*
 * Binds a received chat message into a balloon row: sender avatar and name, time, forwarded label,
 * a quoted-message preview and the selected or normal background, with the look chosen by the
 * holder's type. bindData stores the message and position first, so message, position_, getMessage
 * and subclass listener calls read whatever the last bind left. formatMentions turns inline
 * mention tokens into names, optionally styled as links, and feeds the quote preview text.
 * TaskMessageViewHolder adds a task preview whose taps and long presses go to a
 * TaskMessageListener, while MessageActionListener gathers the callbacks received rows report.
 */
package me.galmevan.app.chat.viewholder

import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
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

import java.util.Random
import java.util.regex.Pattern

import me.galmevan.app.d.holder.message.MessageViewHolder
import me.galmevan.app.ui.view.ConversationTextView
import me.galmevan.app.ui.view.ProfileImageView
import me.galmevan.app.ui.view.ProfpicImageView
import com.bumptech.glide.Glide
import me.galmevan.app.util.features.ContextColors
import me.galmevan.app.util.features.highlightMatch
import me.galmevan.core.database.model.Message
import me.galmevan.core.database.cast.CastRepositoryImpl
import me.galmevan.core.util.view.applyMarkdown
import me.galmevan.core.util.view.formatTime24h
import me.galmevan.core.util.view.isAppId
import me.galmevan.core.util.view.updateVisibility
import me.galmevan.core.database.model.Task

/**
 * Base for received-message rows; subclasses call super.bindData first and then fill their own
 * views, relying on data, position and quotedMessage having been set by it.
 */
abstract class ConversationBalloonHolder(
    itemView: View,
    threadType: Int
) : MessageViewHolder(itemView, threadType) {

    /**
     * Set by each bind of a non-null message; reading it through message or getMessage before the
     * first bind throws UninitializedPropertyAccessException.
     */
    protected lateinit var data: Message
    private var position: Int = 0
    /**
     * Rebuilt on each bind whose message quotes another, holding only the quoted id and server id,
     * not the quoted content.
     */
    protected var quotedMessage: Message? = null
        private set

    /**
     * Each view is looked up once at construction; because these properties are non-null Kotlin
     * types, a layout lacking any of these ids fails with a NullPointerException when the holder
     * is created.
     */
    private val avatarView: ProfileImageView = itemView.findViewById(R.id.avatar_conversation)
    private val timestampView: TextView = itemView.findViewById(R.id.balloon_item_timestamp)
    val userNameView: TextView = itemView.findViewById(R.id.balloon_user_name)
    private val appIconView: ImageView = itemView.findViewById(R.id.iv_app_icon)
    private val forwardedLabelView: TextView = itemView.findViewById(R.id.forwarded_label)
    val replyLayout: LinearLayout = itemView.findViewById(R.id.replyLayout)
    private val replyImageView: ImageView = itemView.findViewById(R.id.imgPreviewReply)
    val replyUserNameView: TextView = itemView.findViewById(R.id.txtUserNameReply)
    val replyTextView: TextView = itemView.findViewById(R.id.txtMessageReply)
    private val replyTypeIconView: ImageView = itemView.findViewById(R.id.imgMessageReplyType)
    private val balloonBodyView: View = itemView.findViewById(R.id.balloon_body)
    private val senderNameView: ConversationTextView = itemView.findViewById(R.id.balloon_sender_name)

    init {
        // The holder itself answers long presses on the whole row, so subclasses change that
        // behaviour by overriding onLongClick.
        view.setOnLongClickListener(this)
    }

    protected fun getPosition_(): Int = position

    override fun bindData(message: Message?, position: Int) {
        super.bindData(message, position)

        // A null message is rejected here, after the base bind has run but before any field is
        // stored, so nothing below has to handle null.
        if (message == null) throw Exception("null data")
        this.data = message
        this.position = position

        // The app badge is shown for senders with an app id, except in threads of type 1, 3 and 5
        appIconView.updateVisibility(
            type != 1
                    && type != 3
                    && type != 5
                    && message.fromUser?.id?.isAppId() == true
        )

        timestampView.text = formatTime24h(message.time)

        // Anonymous senders get the generic direct-user avatar with no image load; type 5 skips
        // the per-user load because its branch below loads the thread image instead. When
        // lastModified is null, the current time is passed as the image version.
        if (message.isAnonymous) {
            avatarView.type = ProfileImageView.directUserType()
        } else if (type != 5) {
            avatarView.userID = message.fromUser?.id
            avatarView.loadImage(
                message.fromUser?.id ?: "", ProfpicImageView.getDefaultType(),
                message.fromUser?.lastModified ?: System.currentTimeMillis()
            )
        }

        // Hidden at the start of each bind so a reused holder does not keep it from an earlier
        // message; only the type 5 branch turns it back on, and only for admins.
        senderNameView.updateVisibility(false)

        // Types other than 1, 2, 3 and 5 throw here, so the forwarded label, quote and background
        // below are never set for them.
        when (type) {
            1 -> {
                userNameView.updateVisibility(false)
            }
            2 -> {
                // The name colour comes from the sender id: seeding Random with its hash gives the
                // same user the same colour on every bind. If the channels add up to more than
                // 500, each is cut by a random amount below a quarter of itself; for 200, 180, 150
                // (sum 530), red loses 0 to 49, green 0 to 44 and blue 0 to 36, which darkens
                // light colours.
                val random = Random()
                val (red, green, blue) = if (message.isAnonymous) {
                    Triple(0, 0, 0)
                } else {
                    val seed = message.fromUser?.id.hashCode().toLong()
                    random.setSeed(seed)
                    var red = random.nextInt(256)
                    var green = random.nextInt(256)
                    var blue = random.nextInt(256)
                    if (red + green + blue > 500) {
                        red -= random.below(red / 4)
                        green -= random.below(green / 4)
                        blue -= random.below(blue / 4)
                    }
                    Triple(red, green, blue)
                }
                // Anonymous messages ignore the derived triple and use lightGrey, with the
                // anonymous label in place of a name.
                userNameView.setTextColor(
                    if (message.isAnonymous)
                        context().resources.getColor(R.color.lightGrey)
                    else
                        Color.rgb(red, green, blue)
                )
                userNameView.updateVisibility(true)
                userNameView.text = if (message.isAnonymous) context().getString(R.string.anonymous) else message.fromUser?.name

                avatarView.threadID = message.threadID
                avatarView.type = if (message.isAnonymous) ProfileImageView.directUserType() else ProfileImageView.userType()
            }
            3 -> {
                userNameView.updateVisibility(false)
            }
            5 -> {
                val random = Random()
                // Here the seed is the conversation's thread id, so messages bound with the same
                // conversation share one name colour, computed as for type 2; the name shown is
                // the thread name rather than the sender's.
                random.setSeed(conversation?.threadId.hashCode().toLong())
                var red = random.nextInt(256)
                var green = random.nextInt(256)
                var blue = random.nextInt(256)
                if (red + green + blue > 500) {
                    red -= random.below(red / 4)
                    green -= random.below(green / 4)
                    blue -= random.below(blue / 4)
                }
                userNameView.setTextColor(Color.rgb(red, green, blue))
                userNameView.updateVisibility(true)
                userNameView.text = conversation?.threadName

                avatarView.threadID = message.threadID
                avatarView.type = ProfileImageView.directUserType()
                // The thread image is requested with version 0 when the conversation has no
                // lastModified.
                avatarView.loadImage(message.threadID, 2, conversation?.lastModified ?: 0)


                // The sender's name appears under the thread name only when the conversation's
                // cast affiliation equals the admin affiliation; a null cast or affiliation leaves
                // it hidden.
                conversation?.cast?.affiliation?.let {
                    if (it == CastRepositoryImpl.adminAffiliation()) {
                        senderNameView.updateVisibility(true)
                        senderNameView.text = "- " + message.fromUser?.name
                    }
                }
            }
            else -> throw IllegalStateException("Should have a same thread type like in the rule")
        }

        // The label prefers the forwarding user's name when it is known and non-empty, falling
        // back to the raw forwardedFrom value; in both cases that name is highlighted inside the
        // formatted string.
        if (message.forwardedFrom?.isNotEmpty() == true) {
            forwardedLabelView.updateVisibility(true)

            if (message.forwardedFromUser != null && !TextUtils.isEmpty(message.forwardedFromUser!!.name)) {
                val forwardedFromUser = message.forwardedFromUser!!
                val forwardedText =
                    String.format(context().getString(R.string.forwarded_from), forwardedFromUser.name)
                forwardedLabelView.text = highlightMatch(forwardedText, forwardedFromUser.name)
            } else {
                val forwardedText =
                    String.format(context().getString(R.string.forwarded_from), message.forwardedFrom)
                forwardedLabelView.text = highlightMatch(forwardedText, message.forwardedFrom!!)
            }
        } else {
            forwardedLabelView.updateVisibility(false)
        }

        if (message.messageQuote != null) {

            // A quote preview is shown only for messages that are not forwarded, but the quote
            // fields below are filled either way.
            if(TextUtils.isEmpty(message.forwardedFrom))
                replyLayout.updateVisibility(true)
            else
                replyLayout.updateVisibility(false)

            quotedMessage = Message(message.messageQuote!!.id)
            quotedMessage?.serverID = message.messageQuote!!.serverId
            // The name stored on the quote wins when non-empty; otherwise the quoted sender's name
            // is used.
            if(message.messageQuote!!.fromUserName != null && message.messageQuote!!.fromUserName!!.isNotEmpty()) {
                replyUserNameView.text = message.messageQuote!!.fromUserName
            } else {
                replyUserNameView.text = message.messageQuote!!.fromUser.name
            }
            // The quoted type picks an icon and fallback label: 3 and 4 contact, 2 location, 5
            // photo, 6 video, 7 voice, 8 document, 12 task; any other type is shown as text with
            // mentions reduced to names and markdown applied.
            when (message.messageQuote!!.messageType) {
                3, 4 -> {
                    replyImageView.updateVisibility(false)
                    replyTypeIconView.updateVisibility(true)
                    replyTypeIconView.setImageResource(R.drawable.ic_contacticon_chats)
                    replyTextView.text = if (message.messageQuote!!.message.isEmpty())
                                                context().getString(R.string.contact)
                                            else
                                                message.messageQuote!!.message
                }
                2 -> {
                    replyImageView.updateVisibility(false)
                    replyTypeIconView.updateVisibility(true)
                    replyTypeIconView.setImageResource(R.drawable.ic_locationicon_chats)
                    replyTextView.text = if (TextUtils.isEmpty(message.messageQuote!!.message))
                        context().getString(R.string.location)
                    else
                        message.messageQuote!!.message
                }
                5 -> {
                    // The thumbnail's cache signature is the quoting message's id, so each row has
                    // its own cache entry; memory caching stays on and the loaded resource is
                    // cached on disk.
                    Glide.with(context()).load(message.messageQuote!!.mediaThumb)
                        .skipMemoryCache(false)
                        .signature(ObjectKey(message.id))
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(replyImageView)
                    replyImageView.updateVisibility(true)
                    replyTypeIconView.updateVisibility(true)
                    replyTypeIconView.setImageResource(R.drawable.ic_imageicon_chats)
                    // Captions pass through formatMentions without link styling and then markdown,
                    // so mention tokens in the quote show as bare names.
                    replyTextView.text = if (TextUtils.isEmpty(message.messageQuote!!.message))
                        context().getString(R.string.photo)
                    else
                        formatMentions(message.messageQuote!!.message, false).applyMarkdown()
                }
                6 -> {
                    Glide.with(context()).load(message.messageQuote!!.mediaThumb)
                        .skipMemoryCache(false)
                        .signature(ObjectKey(message.id))
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(replyImageView)
                    replyImageView.updateVisibility(true)
                    replyTypeIconView.updateVisibility(true)
                    replyTypeIconView.setImageResource(R.drawable.ic_videoicon_chats)
                    replyTextView.text = if (TextUtils.isEmpty(message.messageQuote!!.message))
                        context().getString(R.string.video)
                    else
                        (formatMentions(message.messageQuote!!.message, false)).applyMarkdown()
                }
                7 -> {
                    replyImageView.updateVisibility(false)
                    replyTypeIconView.updateVisibility(true)
                    replyTypeIconView.setImageResource(R.drawable.ic_audioicon_chats)
                    replyTextView.text = context().getString(R.string.voice_message)
                }
                8 -> {
                    replyImageView.updateVisibility(false)
                    replyTypeIconView.updateVisibility(true)
                    replyTypeIconView.setImageResource(R.drawable.ic_documenticon_chats)
                    replyTextView.text = if (message.messageQuote!!.message.isEmpty())
                                                context().getString(R.string.document)
                                            else
                                                message.messageQuote!!.message
                }
                12 -> {
                    replyImageView.updateVisibility(false)
                    replyTypeIconView.updateVisibility(true)
                    replyTextView.text = context().getString(R.string.task)
                }
                else -> {
                    replyImageView.updateVisibility(false)
                    replyTypeIconView.updateVisibility(false)
                    replyTextView.text = formatMentions(message.messageQuote!!.message, false).applyMarkdown()
                }
            }
        } else {
            replyLayout.updateVisibility(false)
        }

        // The selected state only swaps the received balloon's background drawable.
        balloonBodyView.background = context().resources.getDrawable(
            if (message.isSelected) R.drawable.shape_selected_chat_balloon_received
            else R.drawable.shape_chat_balloon_received)
    }

    /**
     * Replaces each mention token of the form <$uuid,name$> with its name part. Group 1 holds
     * uuid,name; splitting on commas and taking the second piece gives the name, so <$uuid,Ann$>
     * becomes Ann and a token with an empty name becomes empty text. After each replacement the
     * builder is scanned again from the start, because its length changed while the old matcher
     * still indexes the text before the replacement. With showAsLink, the inserted name is
     * coloured holo_blue_dark and made bold.
     */
    fun formatMentions(s: String, showAsLink: Boolean): SpannableStringBuilder {
        val pattern = Pattern.compile("<\\$((([a-fA-F0-9]{8}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{4}-[a-fA-F0-9]{12}){1}),(.*?))\\$>")
        var matcher = pattern.matcher(s)
        val sb = SpannableStringBuilder(s)

        while (matcher.find()) {
            val data = matcher.group(1)
            // A name with its own commas keeps only the text before its first comma, since only
            // the second split piece is used.
            val parts = data?.split(",".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
            val part2 = parts!!.getOrElse(1) { "" }

            sb.replace(matcher.start(), matcher.end(), part2)

            if(showAsLink) {
                // Spans start at the match start, which is still right in the builder because the
                // replacement only changed text from that point on.
                sb.setSpan(
                    ForegroundColorSpan(ContextColors.getColor(context(), android.R.color.holo_blue_dark)),
                    matcher.start(), matcher.start() + part2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                sb.setSpan(
                    StyleSpan(Typeface.BOLD),
                    matcher.start(), matcher.start() + part2.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }

            matcher = pattern.matcher(sb)  // fresh matcher
        }
        return sb
    }

    /**
     * The message given to the last bind, under the name the row holders use.
     */
    protected val message: Message
        @JvmName("boundMessage") get() = data

    /**
     * The position given to the last bind.
     */
    protected val position_: Int
        @JvmName("boundPosition") get() = getPosition_()

    /**
     * formatMentions on the text itself, for the rows: highlightSelf shows the names as links.
     */
    @JvmName("formatMentionsOf")
    fun String.formatMentions(highlightSelf: Boolean): SpannableStringBuilder = formatMentions(this, highlightSelf)

    /**
     * The message given to the last bind, as the audio row reads it.
     */
    protected fun getMessage(): Message = data

    /**
     * The quoted message of the last bind, under the name the media row uses.
     */
    protected val repliedMessage: Message?
        get() = quotedMessage

    /**
     * A long press on a received row opens the message actions, as onMessageClickedAt.
     */
    protected fun MessageActionListener.onMessageLongClick(message: Message, position: Int) =
        onMessageClickedAt(message, position)

    /**
     * Hides a view unless show is set, for the rows that name the flag show.
     */
    protected fun View.updateVisibility(show: Boolean) = updateVisibility(this, show)

    /**
     * Callbacks a received row reports to whoever handles message actions; onQuotedMessageClick
     * defaults to onMessageClicked, and the others must be implemented.
     */
    interface MessageActionListener {
        fun onMessageClicked(message: Message?)

        fun onMessageClickedAt(message: Message, position: Int)

        /**
         * A tap on the quote of a received row: the quoted message is opened as a clicked one
         * (nothing is quoted when it is null).
         */
        fun onQuotedMessageClick(message: Message?) = onMessageClicked(message)

        /**
         * The play (play true) or pause button of a received audio row, with the row itself.
         */
        fun onPlayPauseClicked(holder: MessageViewHolder, message: Message?, position: Int, play: Boolean)

        /**
         * The transfer toggle of a received audio row in its start state (3).
         */
        fun onActionPrimary(message: Message, position: Int)

        /**
         * The transfer toggle of a received audio row in any other state.
         */
        fun onActionSecondary(message: Message, position: Int)

        /**
         * A drag of a received audio row's seek bar to progress (milliseconds).
         */
        fun onSeekChanged(progress: Int, position: Int)
    }
}

/**
 * A received task row (view_conversation_received_assign_task_row): the task's title and
 * description in a preview box. A tap opens the task; a long press opens the message actions.
 */
class TaskMessageViewHolder(itemView: View, threadType: Int) : ConversationBalloonHolder(itemView, threadType) {

    /**
     * Stays null until setListener is called; with no listener, taps do nothing and long presses
     * are not consumed.
     */
    private var listener: TaskMessageListener? = null

    fun setListener(listener: TaskMessageListener?) {
        this.listener = listener
    }

    override fun bindData(message: Message?, position: Int) {
        // The base bind sets sender, quote and background before the task preview is filled.
        super.bindData(message, position)
        val bound = message ?: return
        itemView.findViewById<TextView>(R.id.txtPreviewTitle)?.text = bound.taskTitle
        // A missing description shows the no-description text.
        itemView.findViewById<TextView>(R.id.txtPreviewDescription)?.text =
            if (TextUtils.isEmpty(bound.taskDescription)) context().getString(R.string.no_description) else bound.taskDescription
        // The balloon text shows a fixed task-details label instead of the message body.
        itemView.findViewById<ConversationTextView>(R.id.balloon_text)?.setText(context().getString(R.string.task_details))
        // The preview box and each of its texts get the same tap and long-press handlers, so a
        // press anywhere in the preview opens the task; ids missing from the layout are skipped.
        for (id in intArrayOf(R.id.urlPreviewLayout, R.id.balloon_text, R.id.txtPreviewTitle, R.id.txtPreviewDescription)) {
            itemView.findViewById<View>(id)?.let {
                it.setOnClickListener { openTask() }
                it.setOnLongClickListener(this)
            }
        }
    }

    /**
     * The task as the message carries it; the task screen loads the rest.
     */
    private fun openTask() {
        val m = message
        // Only id, title, description, due date and assignee count are taken from the message.
        listener?.onTaskChanged(Task().apply {
            id = m.taskID
            title = m.taskTitle
            description = m.taskDescription
            dueDate = m.taskDueDate
            assigneeCount = m.taskAssigneesCount
        })
    }

    /**
     * With no listener set, returning false leaves the long press unhandled; otherwise the message
     * and position from the last bind are reported.
     */
    override fun onLongClick(v: View?): Boolean {
        val current = listener ?: return false
        current.onMessageClickedAt(message, position_)
        return true
    }
}

/** A random amount below bound; 0 when bound is 0, which Random.nextInt refuses. */
private fun Random.below(bound: Int) = if (bound > 0) nextInt(bound) else 0
