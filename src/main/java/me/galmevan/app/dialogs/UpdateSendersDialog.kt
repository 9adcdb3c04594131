/*
 * Asks a board admin who may send messages, using two radio buttons that map to the strings "all"
 * and "owner". The current value preselects a button. OK reports the checked choice through
 * SendersSelectionListener, and Cancel closes the dialog without a callback.
 */
package me.galmevan.app.dialogs

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.Button
import android.widget.RadioGroup
import com.medupmessenger.R

object UpdateSendersDialog{

    /**
     * Show this dialog to ask admin to change senders of his board
     */
    @SuppressLint("SwitchIntDef")
    fun show(context: Context, listener: SendersSelectionListener, currentSelection: String) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_update_board_senders)

        val senderRadioGroup = dialog.findViewById<RadioGroup>(R.id.rg_board_senders)!!
        val okBtn = dialog.findViewById<Button>(R.id.btn_ok)!!
        val cancelBtn = dialog.findViewById<Button>(R.id.btn_cancel)!!
        // Only the exact string "all" selects all members. Any other value, such as "owner" or an
        // empty string, preselects only admins.
        senderRadioGroup.check(if (currentSelection == "all") R.id.rb_all_members else R.id.rb_only_admin)

        // Cancel Button
        cancelBtn.setOnClickListener {
            dialog.dismiss()
        }

        // Ok Button
        okBtn.setOnClickListener {
            val selectedButton = senderRadioGroup.checkedRadioButtonId
            // Any checked id other than rb_all_members, including no selection (-1), maps to
            // "owner".
            val senderType = if (selectedButton == R.id.rb_all_members) "all" else "owner"
            listener.onSendersSelected(senderType)
            dialog.dismiss()
        }

        dialog.show()

        // After the dialog is dismissed, both button handlers are removed.
        dialog.setOnDismissListener {
            okBtn.setOnClickListener(null)
            cancelBtn.setOnClickListener(null)
        }
    }


    /**
     * Interface used to pass the selection back to the caller of this dialog
     */
    interface SendersSelectionListener {
        /**
         * senders is always either "all" or "owner".
         */
        fun onSendersSelected(senders: String)
    }

}
