/*
 * Thin short-named wrappers over Timber. d and debug both write at debug level, but only d accepts
 * null, and the two e overloads split a plain message from a throwable.
 */
package me.galmevan.core.util.log

import timber.log.Timber

/**
 * Short-named log calls over Timber (d, i, e as in android.util.Log, without a tag).
 */
object Log2 {

    /**
     * The same [me.galmevan.core.util.log.Logger], reachable as `Log2.Logger`.
     */
    val Logger: Logger get() = me.galmevan.core.util.log.Logger

    fun d(message: String?) {
        Timber.d(message)
    }

    fun debug(message: String) {
        Timber.d(message)
    }

    fun i(message: String) {
        Timber.i(message)
    }

    fun e(message: String) {
        Timber.e(message)
    }

    /**
     * Logs the throwable with its stack trace at error level.
     */
    fun e(throwable: Throwable) {
        Timber.e(throwable)
    }
}
