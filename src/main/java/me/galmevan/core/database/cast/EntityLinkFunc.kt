/*
 * Pulls the link string out of a link response, and throws when the server sent none.
 */
package me.galmevan.core.database.cast

import io.reactivex.functions.Function
import me.galmevan.core.network.model.response.EntityLinkResponse

object EntityLinkFunc : Function<EntityLinkResponse, String> {
    override fun apply(t: EntityLinkResponse): String {
        return t.link!!
    }
}
