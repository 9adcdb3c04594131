/*
 * Wraps an Animation as an Rx stream. Subscribing checks the thread, gives the observer a Listener
 * as its Disposable and installs that Listener on the animation. Each end is forwarded until
 * disposal, when the Listener takes itself off the animation.
 */
package me.galmevan.core.util.events.rx

import android.view.animation.Animation
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable
import me.galmevan.core.util.events.MainThreadGuard

/**
 * Emits the animation each time it ends. It never completes by itself, so take only as many ends
 * as are wanted. Subscribing replaces any listener already set on the animation.
 */
class AnimationObservable(private val animation: Animation) : Observable<Animation>() {

    override fun subscribeActual(observer: Observer<in Animation>) {
        // When the guard rejects the calling thread, no listener is set.
        if (!MainThreadGuard.checkMainThread(observer)) return
        val listener = Listener(animation, observer)
        // onSubscribe runs before the listener is installed, so the observer holds the Disposable
        // before any end can arrive.
        observer.onSubscribe(listener)
        animation.setAnimationListener(listener)
    }

    private class Listener(
        private val animation: Animation,
        private val observer: Observer<in Animation>
    ) : MainThreadDisposable(), Animation.AnimationListener {

        // Only the end is reported; start and repeat emit nothing.
        override fun onAnimationStart(animation: Animation) {
        }

        override fun onAnimationRepeat(animation: Animation) {
        }

        override fun onAnimationEnd(animation: Animation) {
            if (!isDisposed) {
                observer.onNext(animation)
            }
        }

        /**
         * MainThreadDisposable calls onDispose on the main thread and posts it there when dispose
         * is called from another thread.
         */
        override fun onDispose() {
            animation.setAnimationListener(null)
        }
    }
}
