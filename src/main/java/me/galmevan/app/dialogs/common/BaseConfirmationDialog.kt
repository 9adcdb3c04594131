/*
 * Holds the message, the button texts and the listeners that a confirmation dialog is built from,
 * and shows the dialog over hostActivity. hostActivity has to be attached before show is called,
 * or reading the lateinit field throws.
 */
package me.galmevan.app.dialogs.common

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.medupmessenger.R

abstract class BaseConfirmationDialog : DialogFragment() {

    protected var message: String? = null

    var positiveButtonText: String? = null
    var negativeButtonText: String? = null

    var positiveListener: DialogInterface.OnClickListener? = null
    var negativeListener: DialogInterface.OnClickListener? = null

    protected lateinit var hostActivity: FragmentActivity

    fun show() {
        show(hostActivity.supportFragmentManager, null)
        // This runs the show transaction right away so that dialog exists below. Without it,
        // dialog is still null and the buttons keep the theme's color.
        hostActivity.supportFragmentManager.executePendingTransactions()

        dialog?.apply {
            if (this is AlertDialog) {
                getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(resources.getColor(R.color.colorBlack))
                getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(resources.getColor(R.color.colorBlack))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
