/*
 * Passes the announcement list through unchanged, so flatMapIterable can emit each announcement as
 * its own item.
 */
package me.galmevan.core.database.cast

import io.reactivex.functions.Function
import me.galmevan.core.network.model.response.AnnouncementResponse

object AnnouncementListFunc : Function<List<AnnouncementResponse>, List<AnnouncementResponse>> {
    override fun apply(t: List<AnnouncementResponse>): List<AnnouncementResponse> {
        return t
    }
}
