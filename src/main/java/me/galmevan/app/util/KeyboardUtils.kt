package me.galmevan.app.util

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.app.ActivityCompat

object KeyboardUtils {

    interface KeyboardCallback {
        val isKeyboardShown: Boolean
        fun onKeyboardVisibilityChanged(shown: Boolean)
        fun onKeyboardStateChanged(shown: Boolean)
    }

    fun showKeyboard(activity: Activity, text: EditText) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (text.requestFocus()) {
            imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view = activity.currentFocus
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = View(activity)
        }
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    private class KeyboardLayoutListener(private val view: View, private val callback: KeyboardCallback) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val r = Rect()
            view.getWindowVisibleDisplayFrame(r)
            // For example, with a root height of 2000 and a visible bottom of 1600 the difference
            // is 400. That is above the 300 threshold, so the keyboard counts as shown.
            val heightDiff = view.rootView.height - r.bottom

            if (heightDiff > view.rootView.height * 0.15) { // if more than 15% of the screen, its probably a keyboard...
                // No state is kept here, so the callback must update what isKeyboardShown returns.
                // Otherwise the change callbacks fire on every layout pass.
                if (!callback.isKeyboardShown) {
                    callback.onKeyboardVisibilityChanged(true)
                    callback.onKeyboardStateChanged(true)
                }
            } else if (callback.isKeyboardShown) {
                callback.onKeyboardVisibilityChanged(false)
                callback.onKeyboardStateChanged(false)
            }
        }
    }

    fun addKeyboardListener(activity: Activity, callback: KeyboardCallback) {
        val content = ActivityCompat.requireViewById<View>(activity, android.R.id.content)
        // Each call adds another listener, so calling it twice reports each change twice.
        content.viewTreeObserver.addOnGlobalLayoutListener(KeyboardLayoutListener(content, callback))
    }

    /**
     * The helper itself, for callers that reach it through an instance.
     */
    @JvmStatic
    val instance: KeyboardUtils
        get() = this

    fun hide(activity: Activity) {
        hideKeyboard(activity)
    }
}
