/*
 * A single i() call that writes its message at info level.
 */
package me.galmevan.core.util.log

import timber.log.Timber

/**
 * Tagless counterpart of android.util.Log, over Timber.
 */
object Log {

    fun i(message: String) {
        Timber.i(message)
    }
}
