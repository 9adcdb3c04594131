package me.galmevan.app.boardchat

import e.c.g0.Consumer
import l.a.Timber

/**
 * Error consumer for the member load in loadThread; after a failure showBoardMembers is not
 * called, so the shown members stay as they were.
 */
internal object BoardMembersErrorLogger : Consumer<Throwable> {
    override fun a(throwable: Throwable) {
        Timber.a(throwable)
    }
}
