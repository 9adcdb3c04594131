/*
 * Wraps a plain Dialog showing two actions for one member: opening that user's profile or asking
 * the listener to remove them. The dialog is built in the constructor and exposed read-only for
 * the caller to show.
 */
package me.galmevan.app.dialogs

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.widget.TextView
import com.medupmessenger.R
import me.galmevan.app.ui.activity.UserProfileActivity
import me.galmevan.core.database.model.User

/*Dialog that can remove a member
*
* Pass into it the activity that creates it
* the user and a listener that listens for
* removal events
*
* */
class MemberOptionsDialog(private val activity: Activity,
                          private val user: User,
                          private val listener: MemberRemovalListener) {
    lateinit var dialog: Dialog
        private set

    init {
        initDialog()
    }

    /**
     * Calling this again replaces dialog with a fresh instance; the !! lookups throw if the layout
     * lacks txtView or txtRemove.
     */
    fun initDialog() {
        dialog = Dialog(activity, R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_add_member_clicked_popup)

        dialog.findViewById<TextView>(R.id.txtView)!!.setOnClickListener {
            val intent = UserProfileActivity.newIntent(activity, user)
            activity.startActivity(intent)
            dialog.dismiss()
        }

        dialog.findViewById<TextView>(R.id.txtRemove)!!.setOnClickListener {
            // Removal itself is left to the listener; this dialog only reports which user was
            // chosen.
            listener.onRemoveMember(user)
            dialog.dismiss()
        }
    }

    interface MemberRemovalListener {
        fun onRemoveMember(user: User)
    }
}
