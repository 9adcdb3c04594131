/*
 * Logs each error it receives through Timber, and serves as an Rx error consumer.
 */
package me.galmevan.app.boardchat

import io.reactivex.functions.Consumer
import timber.log.Timber

internal object BoardMembersErrorLogger : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        Timber.e(throwable)
    }
}
