/*
 * Logs through Timber the errors from the removal listener that attachView registers.
 */
package me.galmevan.app.boardchat

import io.reactivex.functions.Consumer
import timber.log.Timber

internal object BusErrorLogger : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        Timber.e(throwable)
    }
}
