/*
 * Turns one view's touch events into an Rx stream of the MotionEvents whose action passes a
 * predicate. The Listener it installs on the view also serves as the subscription's Disposable.
 */
package me.galmevan.core.util.rx.view

import android.view.MotionEvent
import android.view.View
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable
import io.reactivex.functions.Predicate
import me.galmevan.core.util.events.MainThreadGuard

/**
 * Emits the view's touch events whose action passes actionFilter, and consumes them; other
 * events go on to the view's own handling. It sets the view's touch listener, replacing any
 * other, and clears it on dispose. An exception from the filter ends the stream with an error.
 */
class TouchEventObservable(
    private val view: View,
    private val actionFilter: Predicate<Int>
) : Observable<MotionEvent>() {

    override fun subscribeActual(observer: Observer<in MotionEvent>) {
        if (!MainThreadGuard.checkMainThread(observer)) return
        val listener = Listener(view, actionFilter, observer)
        observer.onSubscribe(listener)
        view.setOnTouchListener(listener)
    }

    private class Listener(
        private val view: View,
        private val actionFilter: Predicate<Int>,
        private val observer: Observer<in MotionEvent>
    ) : MainThreadDisposable(), View.OnTouchListener {

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            // Once disposed, every event goes back to the view.
            if (isDisposed) return false
            try {
                // The test receives event.action, which for a second pointer also holds the
                // pointer index, so a filter for ACTION_POINTER_DOWN or ACTION_POINTER_UP has to
                // mask the value with ACTION_MASK first.
                if (actionFilter.test(event.action)) {
                    observer.onNext(event)
                    // Returning true consumes the event, so the view's own handling, such as click
                    // detection, never sees it.
                    return true
                }
            } catch (e: Exception) {
                observer.onError(e)
                // dispose() takes the listener off the view, so no event follows the error.
                dispose()
            }
            return false
        }

        override fun onDispose() {
            view.setOnTouchListener(null)
        }
    }
}
