/*
 * Ties closing an ORMLite CloseableIterator to Rx disposal; compareAndSet on the AtomicBoolean
 * lets only the first dispose call close it, even across threads.
 */
package me.galmevan.core.database.repository.task

import com.j256.ormlite.dao.CloseableIterator
import io.reactivex.disposables.Disposable
import java.util.concurrent.atomic.AtomicBoolean

class TaskIteratorDisposable(private val iterator: CloseableIterator<*>) : Disposable {

    private val disposed = AtomicBoolean()

    override fun dispose() {
        if (disposed.compareAndSet(false, true)) {
            iterator.closeQuietly()
        }
    }

    override fun isDisposed(): Boolean = disposed.get()
}
