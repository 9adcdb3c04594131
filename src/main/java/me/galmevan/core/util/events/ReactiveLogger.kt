/*
 * Routes values through Timber under one shared prefix, and wraps that logging in a transformer
 * that can be composed into Observable, Flowable or Single chains. The level comes from a
 * one-letter code fixed when the operator is built: the factory methods pass "e" or "w", and any
 * other code falls back to debug. Items pass through the transformer unchanged; it only adds a
 * logging side effect.
 */
package me.galmevan.core.util.events

import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Notification
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import io.reactivex.functions.BiConsumer
import io.reactivex.functions.Consumer
import timber.log.Timber
import org.reactivestreams.Publisher

object ReactiveLogger {

    // Prefix your logs with this string to have them in uniform structure
    private val prefix = "Reactive Log >>> "

    /**
     * logDebug, logError and logWarn go to Timber.d, Timber.e and Timber.w respectively, each with the same
     * prefix.
     */
    fun <T> logDebug(o: T) {

        // String concatenation uses the value's toString, so a null argument logs as the prefix
        // followed by "null".
        Timber.d(prefix + o)
    }

    fun <T> logError(o: T) {

        Timber.e(prefix + o)
    }

    fun <T> logWarn(o: T) {

        Timber.w(prefix + o)
    }

    /**
     * Logs a throwable at once at error level, with its stack trace, for error consumers that end
     * a stream.
     */
    fun logImmediateE(t: Throwable?) {
        // The message is the bare prefix; the detail and stack trace come from the throwable
        // itself.
        Timber.e(t, prefix)
    }

    // Logs at error level with an empty description
    fun <T> debugOperator(): LogOperator<T> {
        return errorOperator("")
    }

    fun <T> warnOperator(description: String): LogOperator<T> {
        return LogOperator("w", description)
    }

    fun <T> errorOperator(description: String): LogOperator<T> {
        return LogOperator("e", description)
    }

    /**
     * Implementing all three transformer interfaces lets one instance be passed to compose on an
     * Observable, a Flowable or a Single.
     */
    class LogOperator<T>(private val logType: String, private val userDescription: String) : ObservableTransformer<T, T>, SingleTransformer<T, T>, FlowableTransformer<T, T> {

        override fun apply(upstream: Observable<T>): ObservableSource<T> {

            // doOnEach fires for every onNext, onError and onComplete, logging the notification's
            // text followed by the description; for example errorOperator("load") on an item 5
            // logs "Reactive Log >>> OnNextNotification[5] load" at error level.
            when (logType) {
                "e" -> return upstream.doOnEach(Consumer<Notification<T>> { objectNotification -> ReactiveLogger.logError(objectNotification.toString() + " " + userDescription) })
                "w" -> return upstream.doOnEach(Consumer<Notification<T>> { objectNotification -> ReactiveLogger.logWarn(objectNotification.toString() + " " + userDescription) })
                else -> return upstream.doOnEach(Consumer<Notification<T>> { objectNotification -> ReactiveLogger.logDebug(objectNotification.toString() + " " + userDescription) })
            }
        }

        /**
         * Same level choice and message format as the Observable version.
         */
        override fun apply(upstream: Flowable<T>): Publisher<T> {
            when (logType) {
                "e" -> return upstream.doOnEach(Consumer<Notification<T>> { objectNotification -> ReactiveLogger.logError(objectNotification.toString() + " " + userDescription) })
                "w" -> return upstream.doOnEach(Consumer<Notification<T>> { objectNotification -> ReactiveLogger.logWarn(objectNotification.toString() + " " + userDescription) })
                else -> return upstream.doOnEach(Consumer<Notification<T>> { objectNotification -> ReactiveLogger.logDebug(objectNotification.toString() + " " + userDescription) })
            }
        }

        override fun apply(upstream: Single<T>): SingleSource<T> {
            // A Single reports its one event as a value and throwable pair, and the message here
            // is built from the value alone, so the throwable itself is not printed.
            when (logType) {
                "e" -> return upstream.doOnEvent(BiConsumer<T, Throwable> { o, throwable -> ReactiveLogger.logError(o.toString() + " " + userDescription) })
                "w" -> return upstream.doOnEvent(BiConsumer<T, Throwable> { o, throwable -> ReactiveLogger.logWarn(o.toString() + " " + userDescription) })
                else -> return upstream.doOnEvent(BiConsumer<T, Throwable> { o, throwable -> ReactiveLogger.logDebug(o.toString() + " " + userDescription) })
            }
        }

    }
}
