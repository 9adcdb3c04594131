/*
 * Shows a sent message that carries a contact card along with a quoted message. bind runs the base
 * bind, makes this holder the click and long-click handler for the picture, name and container,
 * and writes the contact name. When a quote exists, bind compares measured text widths to choose
 * whether the reply layout fills its parent or wraps its content. A click opens
 * ContactDetailActivity, while long clicks and quote clicks go to the listener given through
 * setListener.
 */
package me.galmevan.app.chat.holder

import android.content.Intent
import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.ui.activity.ContactDetailActivity
import me.galmevan.app.ui.view.ProfpicImageView
import me.galmevan.core.database.model.Contact
import me.galmevan.core.database.model.Message
import kotlinx.android.extensions.LayoutContainer

class ContactQuoteHolder(override val containerView: View, roomType: Int) : SentMessageHolder(containerView, roomType), LayoutContainer {

    /**
     * Null until setListener is called, and while it is null, long clicks and quote clicks do
     * nothing.
     */
    private var listener: SentMessageHolder.MessageActionListener? = null

    /**
     * Each getter runs findViewById again on every read, and the two reply getters return views
     * owned by SentMessageHolder.
     */
    private val iv_profpic: ProfpicImageView get() = containerView.findViewById(ViewIds.iv_profpic)
    private val txtContactName: TextView get() = containerView.findViewById(ViewIds.txtContactName)
    private val layoutContainer: LinearLayout get() = containerView.findViewById(ViewIds.layoutContainer)
    private val txtMessageReply: TextView get() = replyMessageText
    private val txtUserNameReply: TextView get() = replyUserName

    override fun onClick(v: View?) {
        super.onClick(v)
        // The extra holds a Contact only when both contactName and contactPhoneList are non-null;
        // otherwise null is put.
        context().startActivity(Intent(context(), ContactDetailActivity::class.java).putExtra(ContactDetailActivity.contactExtraKey(), message.contactName?.let { n ->
            message.contactPhoneList?.let { ph ->
                Contact(n, ph)
            }
        }))
    }

    override fun onLongClick(v: View): Boolean {
        listener?.onMessageLongClicked(message, position)
        return true
    }

    @Throws(Exception::class)
    override fun bind(message: Message?, i: Int) {
        super.bind(message, i)
        iv_profpic.setOnLongClickListener(this)
        iv_profpic.setOnClickListener(this)
        txtContactName.setOnLongClickListener(this)
        txtContactName.setOnClickListener(this)
        layoutContainer.setOnLongClickListener(this)
        layoutContainer.setOnClickListener(this)
        with(txtContactName) {
            text = message?.contactName
        }
        val quote = message?.messageQuote
        quote?.let {
            // TextUtils.isEmpty is true for null as well as for length zero, so a null quote text
            // also becomes an empty string.
            if (TextUtils.isEmpty(quote.message)) quote.message = ""

            val boundsContact = Rect()
            txtContactName.paint.getTextBounds(txtContactName.text.toString(), 0, txtContactName.text.toString().length, boundsContact)

            var quoteLimit: Int
            val boundsQuote = Rect()

            txtMessageReply.paint.getTextBounds(txtMessageReply.text.toString(), 0, txtMessageReply.text.toString().length, boundsQuote)

            // Widen the limit for a thumbnail, narrow it for other quotes
            quoteLimit = boundsQuote.width()
            // For example, reply text measuring 200 px gives a limit of 330 with a thumbnail, 89
            // for messageType 1 and 170 otherwise.
            if (quote?.mediaThumb != null) {
                quoteLimit += 130
            } else if (quote.messageType == 1) {
                quoteLimit -= 111
            } else
                quoteLimit -= 30

            val maxContactLimit = Rect()
            txtUserNameReply.paint.getTextBounds(txtUserNameReply.text.toString(), 0, txtUserNameReply.text.toString().length, maxContactLimit)

            // A reply user name measuring 150 px gives 33.
            val maxContactLimitInt = maxContactLimit.width() - 117

            // Stretch the reply bubble when the contact name is wider than the quote
            if (boundsContact.width() > quoteLimit && boundsContact.width() > maxContactLimitInt) {
                // A 200 px contact name against limits 170 and 33 exceeds both and takes this
                // branch, but against 330 it wraps. Both branches assign params through post, so
                // the width never carries over from an earlier bind of the same views.
                replyLayout.post {
                    replyLayout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                }
            } else {
                replyLayout.post {
                    replyLayout.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                }
            }

            // The quote click handler is attached only when a quote exists and replyMessage is
            // non-null.
            replyMessage?.let {
                replyLayout.setOnClickListener(QuoteClickListener(it, this))
            }
        }
    }

    fun setListener(listener: SentMessageHolder.MessageActionListener?) {
        this.listener = listener
    }

    /**
     * Reads holder.listener at click time, so a listener set after bind is still used.
     */
    private class QuoteClickListener(private val message: Message, val holder: ContactQuoteHolder) : View.OnClickListener {
        override fun onClick(view: View) {
            holder.listener?.onQuoteClicked(message)
        }
    }

}
