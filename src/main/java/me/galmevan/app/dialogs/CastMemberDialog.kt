/*
 * Builds the action dialog for one cast subscriber, in the same way as the board member dialog but
 * with only view and assign admin. init builds the dialog, and the caller shows the exposed
 * dialog. Assigning admin asks for confirmation and calls the listener only when the confirmation
 * callback gets a non-null DialogInterface.
 */
package me.galmevan.app.dialogs

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.medupmessenger.R
import me.galmevan.app.dialogs.common.ConfirmationDialog
import me.galmevan.core.database.model.CastSubscriber

class CastMemberDialog(
    private val activity: Activity,
    private val member: CastSubscriber,
    private val listener: CastMemberListener
) {
    /**
     * Assigned in init, so it is ready as soon as the constructor returns.
     */
    lateinit var dialog: Dialog
        private set

    init {
        setUpDialog()
    }

    private fun setUpDialog() {
        dialog = Dialog(activity, R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_cast_member)

        dialog.findViewById<TextView>(R.id.txtViewMember)!!.setOnClickListener {
            dialog.dismiss()
            listener.viewMember(member)
        }

        // ASSIGN ADMIN BUTTON
        dialog.findViewById<TextView>(R.id.txtMakeAdmin)!!.setOnClickListener {
            // The activity must be a FragmentActivity or the cast throws on click. member.user is
            // read without !!, so its type here is non-null.
            ConfirmationDialog.show(
                activity as FragmentActivity,
                String.format(
                    activity.getString(R.string.confirm_assign_admin),
                    member.user.name
                ),
                activity.getString(R.string.assign), true
            ) { dialogInterface, _ ->
                if (dialogInterface != null) {
                    // Both dialogs are closed before assignAdmin is called.
                    dialog.dismiss()
                    dialogInterface.dismiss()
                    listener.assignAdmin(member)
                }
            }
        }

    }


    interface CastMemberListener {
        fun assignAdmin(member: CastSubscriber)
        fun viewMember(member: CastSubscriber)
    }

}
