// Stand-in for a minified library class (c.b.a.a.a_2) that the first commit imports and no registry here serves: a disposable bag shared by a screen and its list rows.
package c.b.a.a

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * A bag of subscriptions owned by a screen and shared with the view holders of its lists: each
 * holder keeps its subscriptions here, so disposing the bag ends them all.
 */
class a_2 : Disposable {

    private val disposables = CompositeDisposable()

    /**
     * Keeps the subscription until the bag is cleared or disposed; false when the bag is disposed
     * already (the subscription is then disposed at once).
     */
    fun add(disposable: Disposable): Boolean = disposables.add(disposable)

    /**
     * Takes the subscription out of the bag and disposes it.
     */
    fun remove(disposable: Disposable): Boolean = disposables.remove(disposable)

    /**
     * Disposes every subscription in the bag; the bag can be used again.
     */
    fun clear() {
        disposables.clear()
    }

    override fun dispose() {
        disposables.dispose()
    }

    override fun isDisposed(): Boolean = disposables.isDisposed
}
