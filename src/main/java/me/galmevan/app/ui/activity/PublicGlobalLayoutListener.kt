/*
 * Public counterpart of the module-internal listener: runs the given lambda on every global layout
 * pass.
 */
package me.galmevan.app.ui.activity

import android.view.ViewTreeObserver

class PublicGlobalLayoutListener(private val callback: () -> Unit) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        callback.invoke()
    }
}
