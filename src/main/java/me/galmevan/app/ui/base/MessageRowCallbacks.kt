/*
 * Gives a conversation screen default handling for every message-row callback, so an implementer
 * supplies only chatAdapter and the abstract reply, forward, media and download handlers. Taps,
 * quotes and reply taps go through onMessageAction into onMessageClicked, which looks the message
 * up in chatAdapter and calls onMessageClickedAt with that index. Status callbacks such as sent,
 * read, failed, delivered, pinned and edited only redraw the message through the adapter.
 */
package me.galmevan.app.ui.base

import me.galmevan.app.adapter.ConversationItemListener
import me.galmevan.app.adapter.MessageAdapter
import me.galmevan.app.d.holder.message.MessageViewHolder
import me.galmevan.core.database.model.Message
import me.galmevan.core.database.model.Task

/**
 * The message rows' callbacks as the chats and the message preview take them,
 * mapped to what a conversation screen does with a message (ConversationActivity holds the
 * members named here). A chat that implements it gets its message list from ConversationActivity.
 * onMessageAction(message, position), which ConversationActivity also holds, each screen maps
 * itself.
 */
interface MessageRowCallbacks : ConversationItemListener {

    /**
     * Every default below goes through this adapter; while it is null they do nothing, and a click
     * reports position -1.
     */
    val chatAdapter: MessageAdapter?

    fun onReplyMessage(message: Message)

    /**
     * Declared for implementers; none of the defaults here call it.
     */
    fun onForwardMessage(message: Message, position: Int)

    override fun onMessageClicked(message: Message?) {
        // A null message is ignored. The position is the adapter's index for the message, or -1
        // when there is no adapter.
        message?.let { onMessageClickedAt(it, chatAdapter?.indexOfMessage(it) ?: -1) }
    }

    override fun onMessageAction(message: Message) = onMessageClicked(message)

    /**
     * The row position is dropped; the reply handler takes only the message.
     */
    override fun onMessageReplied(message: Message, position: Int) = onReplyMessage(message)

    fun onMediaOpened(message: Message)

    // A tap on a photo or video row (ImageMessageHolder, AttachmentListener.onImageClick).
    override fun onMessageForwarded(message: Message, position: Int) = onMediaOpened(message)

    // The row actions' own defaults (SentMessageHolder.MessageActionListener, a Kotlin interface
    // reached through the Java ConversationItemListener) are restated here: inherited through the
    // Java interface they compile to calls of a ConversationItemListener\$DefaultImpls that no
    // compiler writes.
    override fun onMessageLongClick(message: Message, position: Int) = onMessageAction(message, position)

    /**
     * This and the callback above go to the two-argument onMessageAction with the row position
     * kept, while the quote and reply taps below use the one-argument form, which finds the
     * position again through the adapter.
     */
    override fun onMessageLongClicked(message: Message, position: Int) = onMessageAction(message, position)

    override fun onQuoteClicked(message: Message) = onMessageAction(message)

    override fun onReplyClick(message: Message) = onMessageAction(message)

    override fun onReplyMessageClick(message: Message) = onMessageAction(message)

    override fun onReplyMessageClicked(message: Message) = onMessageAction(message)

    /**
     * The bitmap is not used here; only the message is handed to updateMessage.
     */
    override fun onImageLoaded(bitmap: android.graphics.Bitmap?, message: Message?) {
        message?.let { chatAdapter?.updateMessage(it) }
    }

    override fun onRangeRemoved(start: Int, count: Int) {
        chatAdapter?.notifyItemRangeRemoved(start, count)
    }

    /**
     * Holder, position and selection flag are unused; only the message goes to updateMessage.
     */
    override fun onMessageSent(holder: MessageViewHolder, message: Message, position: Int, selected: Boolean) {
        chatAdapter?.updateMessage(message)
    }

    override fun onMessageEdited(message: Message, position: Int) {
        chatAdapter?.updateMessage(message)
    }

    fun onDownloadMedia(message: Message)

    // The rows' transfer toggle in its start state (3), the download overlay of a photo, video,
    // audio or document whose file isn't on the device (AttachmentListener.onDownloadClick).
    override fun onMessageDeleted(message: Message, position: Int) = onDownloadMedia(message)

    override fun onMessageRead(message: Message, position: Int) {
        chatAdapter?.updateMessage(message)
    }

    override fun onMessageFailed(message: Message, position: Int) {
        chatAdapter?.updateMessage(message)
    }

    override fun onMessageDelivered(message: Message, position: Int) {
        chatAdapter?.updateMessage(message)
    }

    override fun onMessagePinned(message: Message, position: Int) {
        chatAdapter?.updateMessage(message)
    }

    /**
     * Task changes and item actions are ignored unless an implementer overrides them.
     */
    override fun onTaskChanged(task: Task) {
    }

    override fun onMessageItemAction(message: Message, actionDisplayResId: Int) {
    }
}
