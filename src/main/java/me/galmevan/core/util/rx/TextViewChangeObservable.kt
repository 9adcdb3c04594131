package me.galmevan.core.util.rx

import android.widget.TextView
import io.reactivex.Observable
import io.reactivex.Observer

class TextViewChangeObservable(
    private val view: TextView,
    private val emitInitial: Boolean
) : Observable<CharSequence>() {

    override fun subscribeActual(observer: Observer<in CharSequence>) {
        val listener = InternalStorageContentProvider(observer, view)
        view.addTextChangedListener(listener)
        // The listener is attached before onSubscribe so no text change is missed once the
        // observer holds its disposable.
        observer.onSubscribe(listener)
        // When emitInitial is set, the current text is sent once right away, before any change.
        if (emitInitial) {
            observer.onNext(view.text)
        }
    }
}
