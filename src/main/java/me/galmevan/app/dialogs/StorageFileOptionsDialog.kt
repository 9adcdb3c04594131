/*
 * Plain dialog of actions on one StorageFile: download, send to chat, share and delete. The first
 * three dismiss the dialog and pass the file to the listener at once. Delete first opens a
 * ConfirmationDialog on top, and only its positive button closes both dialogs and calls onDelete.
 */
package me.galmevan.app.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.medupmessenger.R
import me.galmevan.app.dialogs.common.ConfirmationDialog
import me.galmevan.core.database.model.StorageFile

class StorageFileOptionsDialog(private val activity: Activity,
                               private val storageFile: StorageFile,
                               private val listener: StorageFileActionListener) {
    /**
     * Assigned in initDialog from the constructor, so it is set before any caller can read it.
     */
    lateinit var dialog: Dialog

    init {
        initDialog()
    }

    private fun initDialog() {
        dialog = Dialog(activity, R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_storage_file)
        dialog.findViewById<TextView>(R.id.txtDownloadFile)!!.setOnClickListener {
            dialog.dismiss()
            listener.onDownload(storageFile)
        }

        dialog.findViewById<TextView>(R.id.txtSendFileToChat)!!.setOnClickListener {
            dialog.dismiss()
            listener.onSendToChat(storageFile)
        }

        dialog.findViewById<TextView>(R.id.txtShareFile)!!.setOnClickListener {
            dialog.dismiss()
            listener.onShare(storageFile)
        }

       dialog.findViewById<TextView>(R.id.txtDeleteFile)!!.setOnClickListener {

           // The activity must be a FragmentActivity here; the cast throws otherwise.
           val context = activity as FragmentActivity
           val message = activity.getString(R.string.confirm_delete_file)
           val btnPositiveMessage = activity.getString(R.string.delete)

           val mConfirmationDialog = ConfirmationDialog()
           ConfirmationDialog.attachMessage(mConfirmationDialog, message)
           ConfirmationDialog.attachActivity(mConfirmationDialog, context)
           mConfirmationDialog.negativeButtonText = context.resources.getString(R.string.cancel)
           // With no negative listener, Cancel does not notify this class and the options dialog
           // stays as it was.
           mConfirmationDialog.negativeListener = null
           mConfirmationDialog.positiveButtonText = btnPositiveMessage
           mConfirmationDialog.positiveListener = (DialogInterface.OnClickListener { dialogInterface, i ->
               dialogInterface?.let {
                   dialog.dismiss()
                   it.dismiss()
                   listener.onDelete(storageFile)
               }
           })
           mConfirmationDialog.setCancelable(true)

           mConfirmationDialog.show()
        }

    }

    interface StorageFileActionListener {
        fun onSendToChat(file: StorageFile)
        fun onDownload(file: StorageFile)
        fun onShare(file: StorageFile)
        fun onDelete(file: StorageFile)
    }
}
