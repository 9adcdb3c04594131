/*
 * Plain dialog offering high, medium and low task priority, reported to the listener as 1, 2 and
 * 3. The dialog is built once in the constructor and exposed for the caller to show.
 */
package me.galmevan.app.dialogs

import android.app.Activity
import android.app.Dialog
import android.view.Window
import android.widget.TextView
import com.medupmessenger.R

class PrioritySelectionDialog(private val activity: Activity, private val listener: PriorityListener) {

    lateinit var dialog: Dialog
        private set

    init {
        initDialog()
    }

    private fun initDialog() {
        dialog = Dialog(activity, R.style.Theme_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_task_priority)

        dialog.findViewById<TextView>(R.id.txtHighPriority)!!.setOnClickListener {
            // Dismissed before notifying; a lower number means a higher priority, so high maps to
            // 1.
            dialog.dismiss()
            listener.onPrioritySelected(1)
        }

        dialog.findViewById<TextView>(R.id.txtMediumPriority)!!.setOnClickListener {
            dialog.dismiss()
            listener.onPrioritySelected(2)
        }

        dialog.findViewById<TextView>(R.id.txtLowPriority)!!.setOnClickListener {
            dialog.dismiss()
            listener.onPrioritySelected(3)
        }
    }

    interface PriorityListener {
        fun onPrioritySelected(priority: Int)
    }
}
