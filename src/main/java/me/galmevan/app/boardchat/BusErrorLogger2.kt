package me.galmevan.app.boardchat

import e.c.g0.Consumer
import l.a.Timber

/**
 * Error consumer for the bus listener added in hideProgress; its body matches BusErrorLogger.
 */
internal object BusErrorLogger2 : Consumer<Throwable> {
    override fun a(throwable: Throwable) {
        Timber.a(throwable)
    }
}
