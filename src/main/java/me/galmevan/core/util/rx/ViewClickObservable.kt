/*
 * Turns clicks on one view into an Rx stream. Each subscription checks the thread, installs its
 * own Listener as the view's click listener and hands that Listener to the observer as the
 * Disposable.
 */
package me.galmevan.core.util.rx

import android.view.View
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable
import me.galmevan.core.util.events.Emission
import me.galmevan.core.util.events.MainThreadGuard

/**
 * Emits Emission.MARBLE for each click on the view. It sets the view's click listener, replacing
 * any other, and clears it on dispose.
 */
class ViewClickObservable(private val view: View) : Observable<Any>() {

    override fun subscribeActual(observer: Observer<in Any>) {
        if (!MainThreadGuard.checkMainThread(observer)) return
        val listener = Listener(view, observer)
        // The observer gets the Disposable before the listener is installed, so no click can
        // arrive before onSubscribe.
        observer.onSubscribe(listener)
        view.setOnClickListener(listener)
    }

    private class Listener(
        private val view: View,
        private val observer: Observer<in Any>
    ) : MainThreadDisposable(), View.OnClickListener {

        override fun onClick(v: View) {
            if (!isDisposed) {
                // Clicks that come after dispose but before the listener is cleared are dropped
                // here.
                observer.onNext(Emission.MARBLE)
            }
        }

        override fun onDispose() {
            view.setOnClickListener(null)
        }
    }
}
