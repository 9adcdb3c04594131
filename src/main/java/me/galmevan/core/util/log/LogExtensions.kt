/*
 * Top-level logging functions, plus a Throwable extension that fits as an Rx error callback, for
 * example subscribe({ ... }, { it.logE2() }).
 */
package me.galmevan.core.util.log

import timber.log.Timber

/**
 * Logs the message at debug level.
 */
fun logd(message: String) {
    Timber.d(message)
}

/**
 * Logs the throwable with its stack trace at error level.
 */
fun logError(throwable: Throwable) {
    Timber.e(throwable)
}

/**
 * Logs this throwable with its stack trace at error level; used as the error callback of Rx
 * subscriptions.
 */
fun Throwable.logE2() {
    Timber.e(this)
}
