/*
 * Forwards to Timber: log and debug write at debug level, and debug also accepts null, while
 * logException writes at error level. Nothing appears unless a Timber tree is planted.
 */
package me.galmevan.core.util.log

import timber.log.Timber

/**
 * Log calls of the app's services and database code, over Timber.
 */
object AppLog {

    /**
     * A plain log line, at debug level.
     */
    fun log(message: String) {
        Timber.d(message)
    }

    /**
     * A null message (for example the message of an exception that has none) writes nothing.
     */
    fun debug(message: String?) {
        Timber.d(message)
    }

    /**
     * Logs the throwable with its stack trace at error level.
     */
    fun logException(throwable: Throwable) {
        Timber.e(throwable)
    }
}
