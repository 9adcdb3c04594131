/*
 * Returns a list of conversation threads unchanged, acting as the identity function a
 * flatMapIterable needs to stream each thread.
 */
package me.galmevan.core.database.repository.conversation

import io.reactivex.functions.Function
import me.galmevan.core.database.model.ConversationThread

object ThreadListMapper : Function<List<ConversationThread>, List<ConversationThread>> {
    @Throws(Exception::class)
    override fun apply(input: List<ConversationThread>): List<ConversationThread> = input
}
