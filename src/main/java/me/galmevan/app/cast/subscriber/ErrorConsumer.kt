package me.galmevan.app.cast.subscriber

import e.c.g0.f_2
import timber.log.Timber

/**
 * Logs the error through Timber and does nothing else; no view is told.
 */
internal val ErrorConsumer = f_2<Throwable> { Timber.e(it) }
