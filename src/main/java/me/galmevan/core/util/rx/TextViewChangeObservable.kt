/*
 * Turns a TextView's text changes into an RxJava Observable of the whole current text. Each
 * subscription adds its own TextWatcher, which is also the subscriber's Disposable, so disposing
 * removes that watcher from the view on the main thread through MainThreadDisposable. With
 * emitInitial set, the text present at subscription is emitted once right after onSubscribe.
 */
package me.galmevan.core.util.rx

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable

class TextViewChangeObservable(
    private val view: TextView,
    private val emitInitial: Boolean
) : Observable<CharSequence>() {

    override fun subscribeActual(observer: Observer<in CharSequence>) {
        // One listener per subscriber: two subscriptions add two watchers, and disposing one
        // leaves the other emitting.
        val listener = Listener(observer, view)
        view.addTextChangedListener(listener)
        // The listener is handed over before any onNext, as the Observable contract requires, and
        // lets the subscriber stop the watcher.
        observer.onSubscribe(listener)
        if (emitInitial) {
            observer.onNext(view.text)
        }
    }

    /**
     * Emits the whole text after each change until disposed; disposing removes the watcher.
     */
    private class Listener(
        private val observer: Observer<in CharSequence>,
        private val view: TextView
    ) : MainThreadDisposable(), TextWatcher {

        // Only onTextChanged reports; the text before and after a change is not needed.
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // A change can arrive after dispose but before onDispose has removed the watcher; this
            // check drops it.
            if (!isDisposed) {
                observer.onNext(s)
            }
        }

        override fun afterTextChanged(s: Editable) {
        }

        override fun onDispose() {
            view.removeTextChangedListener(this)
        }
    }
}
