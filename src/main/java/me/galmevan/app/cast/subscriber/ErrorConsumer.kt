package me.galmevan.app.cast.subscriber

import io.reactivex.functions.Consumer
import timber.log.Timber

/**
 * Logs any Rx stream error through Timber at error level.
 */
internal val ErrorConsumer = Consumer<Throwable> { Timber.e(it) }
