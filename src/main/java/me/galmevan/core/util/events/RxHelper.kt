/*
 * Builds RxJava callbacks that tie a stream's lifecycle to a ChatScreen's loading state. With
 * hasProgress set, the subscribe consumers show the loading indicator and then either load a page
 * or set refreshing, while the error consumer and complete action both hide it, so loading stays
 * visible until the stream errors or completes. The error consumer also chooses how a failure is
 * presented to the screen: as an HTTP error with code and text, as a fixed message for timeouts,
 * or as the raw throwable for anything else.
 */
package me.galmevan.core.util.events

import app.chat.ChatScreen
import app.network.di.ApiException as NetworkException
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeoutException
import timber.log.Timber

object RxHelper {
    fun completeAction(screen: ChatScreen): Action {
        return RxHelper.CompleteAction(screen)
    }

    fun errorConsumer(screen: ChatScreen): Consumer<in Throwable> {
        return RxHelper.ErrorConsumer(screen)
    }

    /**
     * The same consumer as errorConsumer.
     */
    fun onError(screen: ChatScreen): Consumer<in Throwable> {
        return errorConsumer(screen)
    }

    fun <T> boolSubscribeConsumer(screen: ChatScreen, hasProgress: Boolean, refresh: Boolean): Consumer<T> {
        return RxHelper.BoolSubscribeConsumer(hasProgress, screen, refresh)
    }

    fun <T> intSubscribeConsumer(screen: ChatScreen, hasProgress: Boolean, page: Int): Consumer<T> {
        return RxHelper.IntSubscribeConsumer(hasProgress, screen, page)
    }

    /**
     * Generic in T because the received argument is ignored; with hasProgress false, accept does
     * nothing at all.
     */
    private class IntSubscribeConsumer<T>(internal val hasProgress: Boolean, internal val screen: ChatScreen, internal val page: Int) : Consumer<T> {


        override fun accept(t: T) {
            if (hasProgress) {
                Timber.e("ON SUBSCRIBE")
                screen.showLoading()
                screen.loadPage(page, false)
            }
        }
    }

    private class BoolSubscribeConsumer<T>(internal val hasProgress: Boolean, internal val screen: ChatScreen, internal val refresh: Boolean) : Consumer<T> {


        override fun accept(t: T) {
            if (hasProgress) {
                Timber.e("ON SUBSCRIBE")
                screen.showLoading()
                screen.setRefreshing(refresh)
            }
        }
    }

    private class ErrorConsumer(internal val screen: ChatScreen) : Consumer<Throwable> {

        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            Timber.e(throwable, "Thrown at %s", screen.javaClass.name)
            // Loading is hidden first, before any branch, so every error path clears it.
            screen.hideLoading()
            if (throwable is NetworkException) {
                val exception = throwable as NetworkException
                // A NetworkException of any other kind skips this block and reaches the generic
                // showError at the end.
                if (exception.kind === NetworkException.Kind.HTTP) {
                    Timber.e("RETROFIT EXCEPTION")
                    if (exception.errorModel != null) {
                        Timber.e("SHOW HTTP ERROR")
                        val errorModel = exception.errorModel
                        if (errorModel != null) {
                            val code: Int = errorModel.code
                            // The shown text prefers teamName, then message, then an empty string;
                            // for example teamName null and message "Not found" gives
                            // showHttpError(code, "Not found").
                            val message: String = errorModel.teamName ?: (errorModel.message ?: "")
                            screen.showHttpError(code, message)
                        }
                    } else {
                        Timber.e("SHOW ERROR")
                        screen.showError(throwable)
                    }
                    return
                }
            } else if (throwable is TimeoutException) {
                // Timeouts get a fixed text rather than the throwable's own message.
                screen.showMessage("Poor Internet Connection")
                return
            }
            Timber.e("NOT RETROFIT EXCEPTION")
            screen.showError(throwable)
        }
    }

    private class CompleteAction(internal val screen: ChatScreen) : Action {


        override fun run() {
            screen.hideLoading()
        }
    }

    /** The helpers themselves, for callers that reach them through an instance. */
    val instance: RxHelper
        get() = this
}
