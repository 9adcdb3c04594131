/*
 * Passes the subscribed cast responses through unchanged, so flatMapIterable can emit and store
 * each cast separately.
 */
package me.galmevan.core.database.cast

import io.reactivex.functions.Function
import me.galmevan.core.network.model.response.GetAllCastResponse

object GetSubscribedCastListFunc : Function<List<GetAllCastResponse>, List<GetAllCastResponse>> {
    override fun apply(t: List<GetAllCastResponse>): List<GetAllCastResponse> {
        return t
    }
}
