// Stand-in for a minified library class (c.b.a.a.b_2) that the first commit extends and no registry here serves: a list row whose subscriptions live in the screen's bag.
package c.b.a.a

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * View holder base whose subscriptions live in the screen's bag: they end when the holder is
 * recycled, or with the bag when the screen goes away.
 */
abstract class b_2(itemView: View, private val disposableBag: a_2) : RecyclerView.ViewHolder(itemView) {

    private val holderDisposables = CompositeDisposable()

    init {
        disposableBag.add(holderDisposables)
    }

    /**
     * Keeps a subscription of this holder until it is recycled.
     */
    fun addDisposable(disposable: Disposable) {
        holderDisposables.add(disposable)
    }

    /**
     * The holder is going back to the pool: its subscriptions end.
     */
    open fun onRecycled() {
        holderDisposables.clear()
    }
}
