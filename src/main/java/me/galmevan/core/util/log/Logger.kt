/*
 * One object with a function for each Timber level from verbose to error, plus log and the index
 * operator, which both write at debug level.
 */
package me.galmevan.core.util.log

import timber.log.Timber

/**
 * The app's logger, over Timber: each call goes to the trees that the app has planted, at the level
 * its name says. Without a planted tree nothing is written.
 */
object Logger {

    fun verbose(message: String) {
        Timber.v(message)
    }

    fun debug(message: String) {
        Timber.d(message)
    }

    /**
     * A plain log line, at debug level. A null message writes nothing.
     */
    fun log(message: String?) {
        Timber.d(message)
    }

    fun info(message: String) {
        Timber.i(message)
    }

    fun warn(message: String) {
        Timber.w(message)
    }

    fun error(message: String) {
        Timber.e(message)
    }

    /**
     * `Logger["text"]` logs the text at debug level, the same as [log].
     */
    operator fun get(message: String) {
        // Returns Unit, so Logger["x"] is written as a statement and gives no value to read.
        log(message)
    }
}
