/*
 * Passes the subscriber response list through unchanged, so flatMapIterable can emit each
 * subscriber on its own.
 */
package me.galmevan.core.database.cast

import io.reactivex.functions.Function
import me.galmevan.core.network.model.response.CastSubsciberResponse

object CastSubscriberListFunc : Function<List<CastSubsciberResponse>, List<CastSubsciberResponse>> {
    override fun apply(t: List<CastSubsciberResponse>): List<CastSubsciberResponse> {
      return t
    }
}
