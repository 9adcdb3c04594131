/*
 * Builds the action dialog for one board member, offering view, assign admin, silence or stop
 * silence, and remove. The dialog is built in init and exposed through the dialog property for the
 * caller to show. The view action dismisses and calls the listener at once. The other three
 * actions first open a ConfirmationDialog. Only when that callback gets a non-null DialogInterface
 * are both dialogs dismissed and the matching BoardMemberListener method called with the member.
 */
package me.galmevan.app.dialogs

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.medupmessenger.R
import me.galmevan.app.dialogs.common.ConfirmationDialog
import me.galmevan.core.database.model.BoardMember

class BoardMemberDialog(
    private val activity: Activity,
    private val member: BoardMember,
    private val listener: BoardMemberListener
) {
    /**
     * Assigned during construction, so it is initialized once the constructor returns; only this
     * class can replace it.
     */
    lateinit var dialog: Dialog
        private set

    init {
        setUpDialog()
    }

    private fun setUpDialog() {
        dialog = Dialog(activity, R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_board_member)

        dialog.findViewById<TextView>(R.id.txtViewMember)!!.setOnClickListener {
            dialog.dismiss()
            listener.viewMember(member)
        }

        // ASSIGN ADMIN BUTTON
        dialog.findViewById<TextView>(R.id.txtMakeAdmin)!!.setOnClickListener {
            // Clicking fails with ClassCastException if the activity is not a FragmentActivity,
            // and member.user must be non-null or the !! throws. String.format puts the member's
            // name into the localized confirmation text.
            ConfirmationDialog.show(
                activity as FragmentActivity,
                String.format(
                    activity.getString(R.string.confirm_assign_admin),
                    member.user!!.name
                ),
                activity.getString(R.string.assign), true
            ) { dialogInterface, _ ->
                if (dialogInterface != null) {
                    // Both the member dialog and the confirmation are closed before the listener
                    // runs.
                    dialog.dismiss()
                    dialogInterface.dismiss()
                    listener.assignAdmin(member)
                }
            }
        }

        // SILENCE BUTTON
        var message = activity.getString(R.string.confirm_silence)
        // The label and the confirmation text are chosen once at setup from member.status. The
        // confirm button label below reads status again at click time.
        val silenceMessage = dialog.findViewById<TextView>(R.id.txtSilent)!!
        // status 1: member is silenced
        if (member.status == 1) {
            silenceMessage.text = activity.getString(R.string.stop_silence)
            message = activity.getString(R.string.confirm_stop_silence)
        }

        silenceMessage.setOnClickListener {
            ConfirmationDialog.show(
                activity as FragmentActivity,
                String.format(message, member.user!!.name),
                activity.getString(
                    if (member.status == 1) R.string.stop_silence else R.string.silence
                ),
                true
            ) { dialogInterface, _ ->
                if (dialogInterface != null) {
                    dialog.dismiss()
                    dialogInterface.dismiss()
                    listener.toggleSilence(member)
                }
            }
        }

        // REMOVE MEMBER BUTTON
        dialog.findViewById<TextView>(R.id.txtRemoveMember)!!.setOnClickListener {
            ConfirmationDialog.show(
                activity as FragmentActivity,
                String.format(
                    activity.getString(R.string.confirm_remove_board_member),
                    member.user!!.name
                ),
                activity.getString(R.string.remove_member), true
            ) { dialogInterface, _ ->
                if (dialogInterface != null) {
                    dialog.dismiss()
                    dialogInterface.dismiss()
                    listener.removeMember(member)
                }
            }
        }

    }


    /**
     * Only viewMember is called without a confirmation step.
     */
    interface BoardMemberListener {
        fun toggleSilence(member: BoardMember)
        fun removeMember(member: BoardMember)
        fun assignAdmin(member: BoardMember)
        fun viewMember(member: BoardMember)
    }

}
