/*
 * Returns true on the main thread; elsewhere it passes an IllegalStateException to the observer's
 * onError and returns false.
 */
package me.galmevan.core.util.events

import android.os.Looper
import io.reactivex.Observer

object MainThreadGuard {
    fun checkMainThread(e: Observer<*>): Boolean {
        if (Looper.getMainLooper().thread !== Thread.currentThread()) {
            e.onError(IllegalStateException("Should be called on main thread"))
            return false
        }
        return true
    }
}
