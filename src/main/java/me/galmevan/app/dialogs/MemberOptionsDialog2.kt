/*
 * Builds, as soon as it is constructed, an untitled options dialog for one team member with three
 * actions: view, make admin and remove. Viewing closes the dialog and tells the listener at once.
 * The other two first open a ConfirmationDialog and tell the listener only after its positive
 * button is pressed. The caller shows the finished dialog through the dialog property. The
 * activity must be a FragmentActivity, because the confirmations cast it to one and the cast
 * throws otherwise.
 */
package me.galmevan.app.dialogs

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.medupmessenger.R
import me.galmevan.app.dialogs.common.ConfirmationDialog
import me.galmevan.core.database.model.TeamMember
import me.galmevan.core.util.view.updateVisibility

class MemberOptionsDialog2(private val activity: Activity,
                           private val member: TeamMember,
                           private val listener: MemberActionListener
) {
    /**
     * These are the callbacks the three actions end in. Each one receives the member this dialog
     * was built for.
     */
    interface MemberActionListener {
        fun onViewMember(member: TeamMember)
        fun onMakeAdmin(member: TeamMember)
        fun onRemoveMember(member: TeamMember)
    }

    lateinit var dialog: Dialog
        private set


    /**
     * Building here means dialog is always set before any caller can read it.
     */
    init {
        buildDialog()
    }

    fun buildDialog() {
        dialog = Dialog(activity, R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_team_member)
        dialog.findViewById<TextView>(R.id.txtViewMember)!!.apply {
            setOnClickListener {
                dialog.dismiss()
                listener.onViewMember(member)
            }
        }
        dialog.findViewById<TextView>(R.id.txtMakeAdmin)!!.apply {
            // Only members who are not admins yet can be promoted
            updateVisibility(member.role != "admin")
            setOnClickListener {
                // No cancel function is given, so Cancel only closes the confirmation and leaves
                // the options dialog open to choose again.
                ConfirmationDialog.create(
                    activity as FragmentActivity,
                    String.format(
                        activity.getString(R.string.confirm_assign_admin),
                        member.user.name
                    ),
                    activity.getString(R.string.cancel),
                    null,
                    activity.getString(R.string.assign)
                ) { dlgInt, _ ->
                    dialog.dismiss()
                    // Both dialogs close before the listener runs, so its work happens with
                    // neither dialog left on screen.
                    dlgInt.dismiss()
                    listener.onMakeAdmin(member)
                }.show()
            }
        }
        dialog.findViewById<TextView>(R.id.txtRemoveMember)!!.apply {
            setOnClickListener {
                ConfirmationDialog.create(
                    activity as FragmentActivity,
                    String.format(
                        activity.getString(R.string.confirm_remove_team_member),
                        member.user.name
                    ),
                    activity.getString(R.string.cancel),
                    null,
                    activity.getString(R.string.remove_member)
                ) { dlgInt, _ ->
                    dialog.dismiss()
                    dlgInt.dismiss()
                    listener.onRemoveMember(member)
                }.show()
            }
        }
    }
}
