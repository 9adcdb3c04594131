package app.message.processor

import io.reactivex.functions.Consumer
import timber.log.Timber

/**
 * Hands each error to Timber.e and returns normally, so it never rethrows.
 */
internal object LogThrowableConsumer : Consumer<Throwable> {

    override fun accept(t: Throwable) {
        Timber.e(t)
    }
}
