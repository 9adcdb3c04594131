/*
 * Wraps a lambda as a module-internal global-layout listener that runs it on every layout pass.
 */
package me.galmevan.app.ui.activity

import android.view.ViewTreeObserver

internal class GlobalLayoutListener(private val callback: () -> Unit) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        callback.invoke()
    }
}
