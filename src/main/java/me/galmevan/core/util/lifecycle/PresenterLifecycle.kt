/*
 * Builds RxLifecycle transformers that end a stream when a presenter's lifecycle observable emits
 * the event paired with the one it first delivers. The mapper pairs start with stop only, so the
 * lifecycle observable should replay its latest event to each subscriber.
 */
package me.galmevan.core.util.lifecycle

import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.OutsideLifecycleException
import com.trello.rxlifecycle2.RxLifecycle
import io.reactivex.Observable
import io.reactivex.functions.Function

class PresenterLifecycle {
    companion object {
        /**
         * Binding after stop throws OutsideLifecycleException; any event other than start or stop
         * throws UnsupportedOperationException.
         */
        private val presenterLifecycleMapper = Function<Int, Int> { lifecycleEvent ->
            when (lifecycleEvent) {
                LifecycleEvent.PRESENTER.start() -> LifecycleEvent.PRESENTER.stop()
                LifecycleEvent.PRESENTER.stop() -> throw OutsideLifecycleException("Cannot bind to Presenter lifecycle when outside of it.")
                else -> throw UnsupportedOperationException("Binding to $lifecycleEvent not yet implemented")
            }
        }

        /**
         * Apply the result with compose on a stream created while the presenter is started; it
         * completes that stream when stop is emitted.
         */
        fun <T> bindToPresenter(lifecycle: Observable<Int>): LifecycleTransformer<T> {
            return RxLifecycle.bind(lifecycle, presenterLifecycleMapper)
        }
    }
}
