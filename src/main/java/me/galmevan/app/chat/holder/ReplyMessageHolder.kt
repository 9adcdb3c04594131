/*
 * Binds a sent message that quotes another message. After the base binding it renders the text
 * with mentions and markdown. It then compares the text's measured pixel width against the quoted
 * text and the quoted user name to choose whether the quote box fills the row or wraps its
 * content. Long presses on the text and taps on the quote box reach the listener only after
 * setListener is called.
 */
package me.galmevan.app.chat.holder

import android.graphics.Rect
import android.view.View
import android.widget.LinearLayout
import kotlinx.android.extensions.LayoutContainer
import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.ui.view.ConversationTextView
import me.galmevan.core.database.model.Message
import me.galmevan.core.util.view.applyMarkdown

class ReplyMessageHolder(override val containerView: View, roomType: Int) : SentMessageHolder(containerView, roomType),
    LayoutContainer {
    interface ReplyActionListener : SentMessageHolder.MessageActionListener

    /**
     * While this is null, long presses are still consumed and quote taps do nothing.
     */
    private var replyListener: ReplyActionListener? = null

    override fun onClick(v: View?) {
        super.onClick(v)
    }

    /**
     * Returns true so the long press is consumed.
     */
    override fun onLongClick(v: View?): Boolean {
        replyListener?.onMessageLongClicked(getMessage(), getPosition())
        return true
    }

    @Throws(Exception::class)
    override fun bind(message: Message?, position: Int) {
        super.bind(message, position)
        // The text is replaced only when the message has a body; otherwise the view keeps the text
        // it already shows.
        message?.message?.let {
            containerView.findViewById<ConversationTextView>(ViewIds.balloon_text).text =
                it.parseMentions(true).applyMarkdown()
        }
        containerView.findViewById<ConversationTextView>(ViewIds.balloon_text)
            .setOnLongClickListener(this)
        message?.messageQuote?.let { quote ->
            quote.message?.let {
                if (it.isEmpty())
                    quote.message = ""
            }
            // getTextBounds measures the whole string as one unwrapped line, so long text can
            // measure wider than the bubble.
            val bounds = Rect()
            val textPaint = containerView.findViewById<ConversationTextView>(ViewIds.balloon_text).paint
            val text = containerView.findViewById<ConversationTextView>(ViewIds.balloon_text).text.toString()
            textPaint.getTextBounds(
                text, 0,
                containerView.findViewById<ConversationTextView>(ViewIds.balloon_text).text.toString().length, bounds
            )
            val replyText = Rect()
            val textPaint1 = replyMessageText.paint
            val text1 = replyMessageText.text.toString()
            textPaint1.getTextBounds(text1, 0, replyMessageText.text.toString().length, replyText)
            // Adds a fixed allowance by quote kind to the quote's width. For a 100px quote: 362
            // with a thumbnail, 151 for messageType 1, and 223 otherwise.
            val imaheSize = if (quote.mediaThumb != null) {
                replyText.width() + 262
            } else if (quote.messageType == 1) {
                replyText.width() + 51
            } else {
                123 + replyText.width()
            }
            val replyuser = Rect()
            val textPaint2 = replyUserName.paint
            val text2 = replyUserName.text.toString()
            textPaint2.getTextBounds(text2, 0, replyUserName.text.toString().length, replyuser)
            val useridSIze = 45 + replyuser.width()
            // Stretch the quoted reply to full width only when the message text is wider than the quote
            if (bounds.width() > imaheSize && bounds.width() > useridSIze) {
                // For example, text of 300px against a 151px quote and a 145px name (100+45) gives
                // MATCH_PARENT; 150px text keeps WRAP_CONTENT. The change is posted, so it applies
                // on a later pass of the message loop.
                replyLayout.post(object : Runnable {
                    override fun run() {
                        replyLayout.layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                    }
                })
            } else {
                replyLayout.post(object : Runnable {
                    override fun run() {
                        replyLayout.layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                    }
                })
            }
        }
        // Each bind installs a new handler for the current reply. When there is no reply, the
        // handler from an earlier bind stays on the view.
        val reply = replyMessage
        if (reply != null) {
            replyLayout.setOnClickListener(ReplyClickHandler(reply, this))
        }
    }

    fun setListener(listener: ReplyActionListener?) {
        replyListener = listener
    }

    /**
     * Reads replyListener when the tap happens, so a listener set after bind still gets the click.
     */
    private class ReplyClickHandler(private val message: Message, private val holder: ReplyMessageHolder) :
        View.OnClickListener {
        override fun onClick(view: View?) {
            holder.replyListener?.onReplyMessageClicked(message)
        }
    }
}
