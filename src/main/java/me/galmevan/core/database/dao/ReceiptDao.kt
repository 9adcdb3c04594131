/*
 * ORMLite data access for Receipt rows keyed by a Long id, listing receipts per message and
 * upserting them.
 */
package me.galmevan.core.database.dao

import com.j256.ormlite.dao.BaseDaoImpl
import com.j256.ormlite.support.ConnectionSource
import me.galmevan.core.database.model.Receipt

class ReceiptDao(source: ConnectionSource) : BaseDaoImpl<Receipt, Long>(source, Receipt::class.java) {

    fun getReceiptsByMessage(messageId: String): List<Receipt> {
        return queryBuilder().where().eq("message_id", messageId).query()
    }

    fun saveReceipt(receipt: Receipt): Boolean {
        // isCreated is true when a new row was inserted and false when an existing row was
        // updated.
        val result = createOrUpdate(receipt)
        return result.isCreated
    }
}
