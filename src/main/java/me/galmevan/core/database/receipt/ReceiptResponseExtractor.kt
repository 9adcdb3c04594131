/*
 * Pulls the data list out of a read-receipt list response, so flatMapIterable can emit each
 * receipt entry separately.
 */
package me.galmevan.core.database.receipt

import io.reactivex.functions.Function
import me.galmevan.core.network.model.response.ListDataResponse
import me.galmevan.core.network.model.response.ReceiptResponse

internal object ReceiptResponseExtractor : Function<ListDataResponse<ReceiptResponse>, List<ReceiptResponse>> {
    override fun apply(input: ListDataResponse<ReceiptResponse>) = input.data
}
