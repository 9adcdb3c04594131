/*
 * Gives a view holder its own lifecycle stream. The owner pushes ActivityEvents through
 * dispatchLifecycle, and subscriptions wrapped with bindUntilEvent end when the chosen event
 * arrives.
 */
package me.galmevan.app.base.holder

import android.content.Context
import android.view.View
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.RxLifecycle
import com.trello.rxlifecycle2.android.ActivityEvent
import me.galmevan.app.util.EmptyMarker

abstract class BaseLifecycleViewHolder<T>(protected val view: View, disposableBag: c.b.a.a.a_2) : c.b.a.a.b_2(view, disposableBag), View.OnClickListener, EmptyMarker {
    protected val viewContext: Context
        get() = this.view.getContext()

    /**
     * A BehaviorSubject replays the last event to new subscribers.
     */
    private val lifecycleSubject: io.reactivex.subjects.BehaviorSubject<ActivityEvent> = io.reactivex.subjects.BehaviorSubject.create()

    init {
        // The holder is the click listener for its whole root view.
        this.view.setOnClickListener(this)
    }


    fun onAttached() {

    }

    fun <K> bindUntilEvent(event: ActivityEvent): LifecycleTransformer<K> {
        return RxLifecycle.bindUntilEvent(this.lifecycleSubject, event)
    }

    fun dispatchLifecycle(event: ActivityEvent) {
        this.lifecycleSubject.onNext(event)
        // A DESTROY event also calls onDestroyed, after the event has reached subscribers.
        if (ActivityEvent.DESTROY == event) {
            this.onDestroyed()
        }
    }

    override fun onClick(view: View) {
        timber.log.Timber.d("base default Acme Viewholder onclick event")
    }

    protected fun onDestroyed() {

    }
}
