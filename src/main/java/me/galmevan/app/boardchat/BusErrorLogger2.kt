/*
 * Logs through Timber the errors from the event listener that hideProgress registers.
 */
package me.galmevan.app.boardchat

import io.reactivex.functions.Consumer
import timber.log.Timber

internal object BusErrorLogger2 : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        Timber.e(throwable)
    }
}
