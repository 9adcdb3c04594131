/*
 * Renders a chat balloon that carries a shared contact and routes its touches. bind runs after the
 * base holder's bind. It fills in the contact name and registers this holder as the click and
 * long-click handler on the picture, name and container views. For a quoted message, it measures
 * several text widths to choose between a full-width and a wrap-content reply area. A tap opens
 * ContactDetailActivity with a Contact built from the message. Long presses and quote taps go to
 * the delegate set through setListener.
 */
package me.galmevan.app.chat.viewholder

import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import kotlinx.android.extensions.LayoutContainer
import me.galmevan.core.util.log.Log2
import com.medupmessenger.R.id as ViewIds
import me.galmevan.app.ui.activity.ContactDetailActivity
import me.galmevan.app.ui.view.ProfpicImageView
import me.galmevan.core.database.model.Contact
import me.galmevan.core.database.model.Message

class ContactMessageViewHolder(override val containerView: View,roomType: Int) : ConversationBalloonHolder(containerView,roomType), LayoutContainer {
    /**
     * Stays null until setListener runs or the field is assigned. While it is null, long presses
     * only log an error and quote taps do nothing.
     */
    var delegate: MessageEventListener? = null

    override fun onClick(v: View?) {
        super.onClick(v)
        // The extra is a Contact only when both the name and the phone list are non-null. If
        // either is null, null is put under the same key.
        viewContext.startActivity(
            Intent(viewContext, ContactDetailActivity::class.java).putExtra(
                ContactDetailActivity.getContactExtraKey(),
                if (message.contactName == null || message.contactPhoneList == null) null
                else Contact(message.contactName!!, message.contactPhoneList!!)
            )
        )
    }

    override fun onLongClick(v: View): Boolean {
        if (delegate != null)
            delegate!!.onMessageClickedAt(message, position_)
        else Log2.e("delegate null")
        // Returning true marks the long press as consumed, so Android does not also deliver a
        // click for the same gesture.
        return true
    }

    override fun bind(message: Message?, position: Int) {
        super.bind(message, position)
        if (message != null) {
            containerView.findViewById<TextView>(ViewIds.txtContactName).text = message.contactName
            // Each of the three views hands its taps to onClick and its long presses to
            // onLongClick. Each bind replaces the listeners that an earlier bind registered.
            containerView.findViewById<ProfpicImageView>(ViewIds.iv_profpic).setOnLongClickListener(this)
            containerView.findViewById<ProfpicImageView>(ViewIds.iv_profpic).setOnClickListener(this)
            containerView.findViewById<TextView>(ViewIds.txtContactName).setOnLongClickListener(this)
            containerView.findViewById<TextView>(ViewIds.txtContactName).setOnClickListener(this)
            containerView.findViewById<LinearLayout>(ViewIds.layoutContainer).setOnLongClickListener(this)
            containerView.findViewById<LinearLayout>(ViewIds.layoutContainer).setOnClickListener(this)

            if (message.messageQuote != null) {
                if (message.messageQuote != null && message.messageQuote!!.message != null && message.messageQuote!!.message!!.length == 0)
                    message.messageQuote!!.message = ""

                //reply layout measure and  set layout params
                val textBounds = Rect()
                // getTextBounds measures the whole string in pixels with the view's current paint.
                // Only the widths of these rectangles are used below.
                containerView.findViewById<TextView>(ViewIds.txtContactName).paint.getTextBounds(
                    containerView.findViewById<TextView>(ViewIds.txtContactName).text.toString(),
                    0,
                    containerView.findViewById<TextView>(ViewIds.txtContactName).text.toString().length,
                    textBounds
                )
                val userNameBounds = Rect()
                userNameView.paint.getTextBounds(
                    userNameView.text.toString(),
                    0,
                    userNameView.text.toString().length,
                    userNameBounds
                )


                // max_user is the wider of the contact name and the sender name.
                val max_user = if (textBounds.width() > userNameBounds.width()) textBounds.width() else userNameBounds.width()

                val textBoundsReply = Rect()
                replyTextView.paint.getTextBounds(
                    replyTextView.text.toString(),
                    0,
                    replyTextView.text.toString().length,
                    textBoundsReply
                )
                val bounds = textBoundsReply.width()


                //calculate max size of reply area
                val replyUserNameBounds = Rect()
                replyUserNameView.paint.getTextBounds(
                    replyUserNameView.text.toString(),
                    0,
                    replyUserNameView.text.toString().length,
                    replyUserNameBounds
                )
                // The fixed offsets here and in the branch below adjust the measured widths before
                // they are compared with max_user.
                val userNameLength = replyUserNameBounds.width() - 117


                // Example: a 200 px reply text with no thumbnail and a quote type other than 1
                // gives 170. A 300 px reply name gives userNameLength 183, which replaces 170.
                // With max_user at 250, the reply area becomes full width.
                var bounds_ = if (message.messageQuote!!.mediaThumb != null) {
                    bounds + 132
                } else if (message.messageQuote!!.messageType == 1) {
                    bounds - 111
                } else {
                    bounds - 30
                }
                if (bounds_ <= userNameLength) {
                    bounds_ = userNameLength
                }


                if (max_user > bounds_) {
                    // post defers the change to the view's message queue, so the new layout params
                    // are applied after bind returns.
                    replyLayout.post(Runnable { replyLayout.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)) })
                } else {
                    replyLayout.post(Runnable { replyLayout.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)) })
                }


            }
            // This is set on every bind with a non-null message, whether or not there is a quote.
            // The tap passes quotedMessage to the delegate, not message.
            replyLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (delegate != null)
                        delegate!!.onMessageClicked(quotedMessage)
                }
            })
        }

    }

    /**
     * Sets the delegate that receives the row's long presses and quote taps.
     */
    fun setListener(listener: MessageEventListener?) {
        delegate = listener
    }
}
