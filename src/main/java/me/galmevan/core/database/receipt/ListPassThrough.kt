/*
 * Identity function that lets flatMapIterable flatten a receipt list into single receipts.
 */
package me.galmevan.core.database.receipt

import io.reactivex.functions.Function
import me.galmevan.core.database.model.Receipt

internal object ListPassThrough : Function<List<Receipt>, List<Receipt>> {
    override fun apply(input: List<Receipt>) = input
}
