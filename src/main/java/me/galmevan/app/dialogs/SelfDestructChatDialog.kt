/*
 * Number picker for a self-destruct timer: it opens on the entry matching the duration given to
 * newInstance and, on the action button, returns the chosen label and duration to the host
 * activity. Labels come from R.array.timer_timed_chat and durations from Constants.LIST_TIMER,
 * both read at position value minus one, so the two lists must line up.
 */
package me.galmevan.app.dialogs

import android.os.Bundle
import com.medupmessenger.R
import kotlinx.android.synthetic.main.dialog_selfdestructchat.*
import me.galmevan.app.base.dialog.BaseDialogFragment
import me.galmevan.core.util.Constants

class SelfDestructChatDialog : BaseDialogFragment() {

    private var listener: TimedPickerListener? = null

    override fun getLayoutId2(): Int {
        return R.layout.dialog_selfdestructchat
    }

    fun submitSelection() {
        dismiss()
        listener?.let {
            // Picker values run 1..12, so value 3 reads index 2 of both lists.
            val selectedTimerDescription = numberPicker.displayedValues[numberPicker.value - 1]
            val selectedTimerDuration = Constants.LIST_TIMER[numberPicker.value - 1]
            it.onTimerSelected(selectedTimerDescription, selectedTimerDuration)
        }
    }

    override fun initView() {
        // The host activity must implement TimedPickerListener, or this cast throws.
        listener = hostActivity as TimedPickerListener
        numberPicker.minValue = 1
        numberPicker.maxValue = 12
        // indexOf gives a zero-based position; adding one matches the picker range that starts at
        // 1.
        numberPicker.value = Constants.LIST_TIMER.indexOf(
                arguments?.getLong(currentValueKey)
        ) + 1
        numberPicker.displayedValues = hostActivity.resources.getStringArray(R.array.timer_timed_chat)
        btnAction.setOnClickListener {
            submitSelection()
        }
    }

    interface TimedPickerListener {
        fun onTimerSelected(timerDescription: String, timerDurationMillis: Long)
    }

    companion object {

        private var currentValueKey = "current_value"

        fun getCurrentValueKey(): String {
            return currentValueKey
        }

        fun newInstance(currentSelection: Long): SelfDestructChatDialog {
            val args = Bundle()
            args.putLong(getCurrentValueKey(), currentSelection)
            val fragment = SelfDestructChatDialog()
            fragment.arguments = args
            return fragment
        }
    }
}
