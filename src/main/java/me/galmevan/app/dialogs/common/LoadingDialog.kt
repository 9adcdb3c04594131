/*
 * Makes indeterminate progress dialogs whose message is chosen by index from the progress_message
 * string array. Every variant ends in the three-argument create. That create sets the message, the
 * spinner drawable and the cancel rules, and attaches a key listener.
 */
package me.galmevan.app.dialogs.common

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import androidx.fragment.app.FragmentActivity
import com.medupmessenger.R

class LoadingDialog(context: Context): ProgressDialog(context) {
    companion object {
        fun create(
            activity: FragmentActivity,
            cancelable: Boolean
        ): LoadingDialog {
            // Index 0 picks the array's first message.
            return create(activity, 0, cancelable)
        }

        fun create(
            activity: FragmentActivity,
            i: Int,
            cancelable: Boolean
        ): LoadingDialog {
            val loadingDialog = LoadingDialog(activity)
            // An index outside the array throws here.
            loadingDialog.setMessage(activity.resources.getStringArray(R.array.progress_message)[i])
            loadingDialog.isIndeterminate = true
            loadingDialog.setIndeterminateDrawable(activity.resources.getDrawable(R.drawable.shape_progress_dialog))
            loadingDialog.setCancelable(cancelable)
            // The same flag decides whether the dialog can be cancelled and whether a touch
            // outside it cancels it.
            loadingDialog.setCanceledOnTouchOutside(cancelable)
            blockBackKey(loadingDialog)
            return loadingDialog
        }

        fun createWithIndex(
            activity: FragmentActivity,
            i: Int,
            cancelable: Boolean
        ): LoadingDialog {
            return create(activity, i, cancelable)

        }

        /** The loading dialog with message [i] of progress_message, as [create] makes it. */
        fun build(activity: FragmentActivity, i: Int, cancelable: Boolean): LoadingDialog =
                create(activity, i, cancelable)

        private fun blockBackKey(progressDialog: ProgressDialog) {
            progressDialog.setOnKeyListener(BackKeyListener)
        }

        private object BackKeyListener : DialogInterface.OnKeyListener {
            override fun onKey(di: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                // Returning true marks key code 4 as handled, so the dialog skips its own handling
                // of that key whatever cancelable is. Every other key returns false and is handled
                // as usual.
                return keyCode == 4
            }

        }
    }
}
