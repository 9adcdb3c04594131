/*
 * Binds a text chat message into a conversation balloon row: it shows the message with mentions
 * and markdown applied, or its temporary translation with a tappable notice naming the source
 * language. When the message quotes another, it measures rendered text widths to decide whether
 * the quote block fills the balloon or wraps its own content. super.bind runs before any of this
 * holder's own setup. Long presses, taps on the translation notice and taps on the quote all go to
 * optionListener, and while it is null they do nothing.
 */
package me.galmevan.app.chat.viewholder

import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.medupmessenger.R
import kotlinx.android.extensions.LayoutContainer
import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.ui.view.ConversationTextView
import me.galmevan.app.util.LanguageHelper
import me.galmevan.core.database.model.Message
import me.galmevan.core.util.view.takeFirstTwo
import me.galmevan.core.util.view.applyMarkdown
import me.galmevan.core.util.view.updateVisibility

class TextMessageViewHolder(override val containerView: View, roomType: Int) :
    ConversationBalloonHolder(containerView, roomType),
    LayoutContainer {

    /**
     * Gets every event this row reports; it can be set directly or through setListener.
     */
    var optionListener: MessageOptionListener? = null

    override fun onClick(v: View?) {
        super.onClick(v)
    }

    /**
     * Returns true so the long press is consumed. It reports the message with the base holder's
     * position_, not the position passed to bind.
     */
    override fun onLongClick(v: View): Boolean {
        optionListener?.onMessageClickedAt(message, position_)
        return true
    }

    @Throws(Exception::class)
    override fun bind(message: Message?, position: Int) {
        super.bind(message, position)
        // For a null message, the row stays as super.bind left it.
        if (message == null) return
        val body = containerView.findViewById<ConversationTextView>(ViewIds.balloon_text)

        // This is the default text; the translated branch below overwrites it with plain
        // translated text, without mentions or markdown.
        body.text = message.message.formatMentions(highlightSelf = true).applyMarkdown()

        // Rows are recycled, so both branches reset the notice's visibility, text and click
        // listener, and a reused view never keeps an earlier message's notice.
        if (message.isTranslated) {
            body.text = message.temporaryTranslatedText
            containerView.findViewById<TextView>(ViewIds.tv_translated_from).apply {
                updateVisibility(true)
                text =
                    viewContext.getString(
                        R.string.translate_from_notice,
                        LanguageHelper
                            .instance
                            .loadLanguageMap(viewContext)[message.sourceLanguageIso]
                    )
            }.setOnClickListener {
                // Uses bind's position argument, while onLongClick uses position_.
                optionListener?.onMessageItemAction(message, position)
            }
        } else {
            containerView.findViewById<TextView>(ViewIds.tv_translated_from).apply {
                updateVisibility(false)
                text = ""
            }.setOnClickListener(null)
        }

        body.setOnLongClickListener(this)

        if (message.messageQuote != null) {
            var textPadding = 0

            // TextUtils.isEmpty is true for both null and "", so a null quote text becomes ""
            // here.
            message.messageQuote!!.apply {
                if (TextUtils.isEmpty(this.message)) {
                    this.message = ""
                }
            }

            // This runs after the translation branch, so it measures whichever text the body now
            // shows, as a single unwrapped line.
            val textBounds = Rect()
            val textPaint = body.paint
            textPaint.getTextBounds(
                body.text.toString(), 0, body.text.toString().length, textBounds
            )
            val widthBodyText = textBounds.width()

            val nameBounds = Rect()
            val namePaint = userNameView.paint
            namePaint.getTextBounds(
                userNameView.text.toString(), 0, userNameView.text.toString().length, nameBounds
            )
            val widthUserName = nameBounds.width()

            // The wider of the body text and the sender name stands for the balloon's content
            // width.
            val maxContentWidth = if (widthBodyText > widthUserName) widthBodyText else widthUserName

            val messageBounds = Rect()
            val messagePaint = replyTextView.paint
            messagePaint.getTextBounds(
                replyTextView.text.toString(), 0, replyTextView.text.toString().length, messageBounds
            )
            val widthReplyText = messageBounds.width()

            // The fixed extra added to the quote text width depends on the quote: 262 with a
            // thumbnail, otherwise 51 for messageType 1 and 123 for any other type.
            if (message.messageQuote!!.mediaThumb != null) {
                textPadding += 262
            } else {
                if (message.messageQuote!!.messageType == 1){
                    textPadding += 51
                }else
                    textPadding += 123
            }
            val replyUserNnameBounds = Rect()
            val replyUserNamePaint = replyUserNameView.paint
            replyUserNamePaint.getTextBounds(
                replyUserNameView.text.toString(), 0, replyUserNameView.text.toString().length, replyUserNnameBounds
            )
            // The quote author's name is measured, then 90 is added to its width.
            var widthReplyUserNameText = replyUserNnameBounds.width()
            widthReplyUserNameText += 90

            // For example, take quote text 200 wide, no thumbnail, type 1: that gives 251. The
            // author name is 100 wide, which gives 190. So replyContentWidth is 251, and a body
            // 300 wide makes the quote stretch.
            val replyContentWidth = if (widthReplyText + textPadding > widthReplyUserNameText) widthReplyText + textPadding else widthReplyUserNameText
            // Stretch the quote to full width when the message content is wider than the quote content
            if (maxContentWidth > replyContentWidth) {
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. post queues the change on the
                // view's UI thread to run after bind returns.
                replyLayout.post { replyLayout.layoutParams = LinearLayout.LayoutParams(-1, -2) }
            }else {
                replyLayout.post { replyLayout.layoutParams = LinearLayout.LayoutParams(-2, -2) }
            }
        }
        // quotedMessage comes from the base holder. This listener is set whether or not the
        // message has a quote.
        replyLayout.setOnClickListener {
            optionListener?.onMessageClicked(quotedMessage)
        }
    }

    /**
     * Sets the listener of the row's options, quote taps and translation notice.
     */
    fun setListener(listener: MessageOptionListener?) {
        optionListener = listener
    }
}
