package me.galmevan.app.dialogs

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.TextView
import com.medupmessenger.R

/**
 * Conversation List Action Dialog.
 * Use to perform actions on the selected conversation.
 *
 * @param context - run the dialog in context
 * @param listener - callback on conversation actions
 */
class ConversationActionDialog(
        context: Context,
        listener: ActionListener
) {
    private val dialog = Dialog(context)

    init {
        // The no-title feature has to be requested before setContentView, because Android refuses
        // window features once content has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_conv_list_action)

        dialog.findViewById<TextView>(R.id.delete_action_tv)
    }

    /**
     * Listener to notify when a conversation action has been performed
     */
    interface ActionListener {
    }

}
