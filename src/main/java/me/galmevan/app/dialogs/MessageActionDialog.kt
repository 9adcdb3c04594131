/*
 * Builds the long-press menu for one chat message with copy, reply, forward, announce and info.
 * The constructor decides which items are visible and which items get the top, center or bottom
 * background shape. Later checks override earlier ones, so the order of the blocks matters. show()
 * attaches the click handlers and displays the dialog. Each handler passes the message, and all
 * but reply also pass the list position, to the MessageActionListener and then dismisses the
 * dialog.
 */
package me.galmevan.app.dialogs

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.TextView
import com.medupmessenger.R
import timber.log.Timber
import me.galmevan.app.util.features.BuildFlavor
import me.galmevan.core.database.constant.cast.CastAffiliation
import me.galmevan.core.database.model.Board
import me.galmevan.core.database.model.Cast
import me.galmevan.core.database.model.Message
import me.galmevan.core.database.model.TeamMember
import me.galmevan.core.util.view.updateVisibility

class MessageActionDialog(
    context: Context,
    private val listener: MessageActionListener,
    private val message: Message,
    private val cast: Cast?,
    private val board: Board?,
    member: TeamMember,
    private val position: Int,
    private val hideAnnounce: Boolean = false
) {

    /**
     * Created with the object. The layout must contain all five ids looked up below, or the !!
     * lookups throw during construction.
     */
    private val dialog = Dialog(context, R.style.Theme_Dialog)
    private val copyView: TextView
    private val replyView: TextView
    private val forwardView: TextView
    private val announceView: TextView
    private val infoView: TextView

    init {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_chat_list_action)
        copyView = dialog.findViewById(R.id.txtCopyMessage)!!
        replyView = dialog.findViewById(R.id.txtReplyMessage)!!
        forwardView = dialog.findViewById(R.id.txtForwardMessage)!!
        announceView = dialog.findViewById(R.id.txtAnnounceMessage)!!
        infoView = dialog.findViewById(R.id.txtMessageInfo)!!

        // Build-flavor flags apply first; the later rules only hide items or change shapes.
        copyView.updateVisibility(BuildFlavor.canCopyMessages())

        forwardView.updateVisibility(BuildFlavor.canForwardMessages())

        // Hide copy if there is no text
        if (TextUtils.isEmpty(message.message)) {
            // For example, an image message with no text but with a serverID loses copy, and reply
            // gets the top shape. If the serverID is also empty, reply is hidden and forward
            // becomes the top item.
            copyView.updateVisibility(false)

            // Update background drawable for reply
            // since it is first visible item
            if (!TextUtils.isEmpty(message.serverID)) {
                replyView.setBackgroundResource(R.drawable.shape_submit_top_btn)
            } else {
                replyView.updateVisibility(false)
                forwardView.setBackgroundResource(R.drawable.shape_submit_top_btn)
            }
        }

        // Don't show message-info when not outgoing message
        infoView.updateVisibility(false)

        // Show message-info for outgoing messages (inOutType 2) known to the server
        if (!TextUtils.isEmpty(message.serverID) && message.inOutType == 2) {
            // While info is shown, announce is switched to the center shape.
            infoView.visibility = View.VISIBLE
            announceView.setBackgroundResource(R.drawable.shape_submit_center_btn)
        }

        // In a board chat, when silenced disable reply
        if (board != null) {
            // A silenced board hides only reply; forward and announce keep their state.
            if (board.isSilenced) {
                Timber.e("REPLY GONE")
                replyView.updateVisibility(false)
            }
        }

        // Non-admin cast members cannot reply or announce
        if (cast != null) {
            // Any affiliation other than ADMIN hides both reply and announce, and forward gets the
            // bottom shape.
            if (cast.affiliation != CastAffiliation.ADMIN) {
                Timber.e("REPLY GONE")
                replyView.updateVisibility(false)
                announceView.updateVisibility(false)
                forwardView.setBackgroundResource(R.drawable.shape_submit_bottom_btn)
            }
        }

        // When copy is hidden, reply takes the first position
        if (copyView.visibility == View.GONE) {
            // This check relies on updateVisibility(false) leaving copy GONE, whether it was
            // hidden by the flavor flag or by the empty-text check.
            replyView.setBackgroundResource(R.drawable.shape_submit_top_btn)
        }

        // Applied last, so the caller's flag hides announce even for an admin cast member.
        if (hideAnnounce) {
            announceView.updateVisibility(false)
            forwardView.setBackgroundResource(R.drawable.shape_submit_bottom_btn)
        }
    }

    /**
     * Handlers are attached here, not in init, so they exist only once the dialog is shown.
     */
    fun show() {
        // COPY
        copyView.setOnClickListener {
            listener.onCopyMessage(message, position)
            dialog.dismiss()
        }

        // REPLY
        replyView.setOnClickListener {
            listener.onReplyMessage(message)
            dialog.dismiss()
        }

        // FORWARD
        forwardView.setOnClickListener {
            listener.onForwardMessage(message, position)
            dialog.dismiss()
        }

        // ANNOUNCE
        announceView.setOnClickListener {
            listener.onAnnounceMessage(message, position)
            dialog.dismiss()
        }

        // INFO
        infoView.setOnClickListener {
            listener.onMessageInfo(message, position)
            dialog.dismiss()
        }

        dialog.show()

        // Registered after show(). When the dialog is dismissed, the copy and forward handlers are
        // cleared.
        dialog.setOnDismissListener {
            copyView.setOnClickListener(null)
            forwardView.setOnClickListener(null)
        }
    }


    /**
     * onReplyMessage is the only callback that gets no list position.
     */
    interface MessageActionListener {
        fun onForwardMessage(message: Message, position: Int)
        fun onReplyMessage(message: Message)
        fun onMessageInfo(message: Message, position: Int)
        fun onCopyMessage(message: Message, position: Int)
        fun onAnnounceMessage(message: Message, position: Int)
    }

}
