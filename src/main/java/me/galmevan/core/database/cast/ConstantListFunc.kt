/*
 * Ignores the server response and returns the list given at construction, so a successful call
 * yields those ids.
 */
package me.galmevan.core.database.cast

import io.reactivex.functions.Function
import me.galmevan.core.network.model.response.BaseResponse

class ConstantListFunc(private val list: List<String>) : Function<BaseResponse, List<String>> {
    override fun apply(t: BaseResponse): List<String> {
        return list
    }
}
