package me.galmevan.app.boardchat

import e.c.g0.Consumer
import l.a.Timber

/**
 * Error consumer for the bus listener added in attachView; it passes the throwable to Timber and
 * does nothing else.
 */
internal object BusErrorLogger : Consumer<Throwable> {
    override fun a(throwable: Throwable) {
        Timber.a(throwable)
    }
}
