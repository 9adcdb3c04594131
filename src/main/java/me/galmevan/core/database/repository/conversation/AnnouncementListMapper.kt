/*
 * Passes a list of announcement responses through unchanged, so an RxJava flatMapIterable can use
 * it to emit each element separately.
 */
package me.galmevan.core.database.repository.conversation

import io.reactivex.functions.Function
import me.galmevan.core.network.model.response.AnnouncementResponse

object AnnouncementListMapper : Function<List<AnnouncementResponse>, List<AnnouncementResponse>> {
    @Throws(Exception::class)
    override fun apply(input: List<AnnouncementResponse>): List<AnnouncementResponse> = input
}
