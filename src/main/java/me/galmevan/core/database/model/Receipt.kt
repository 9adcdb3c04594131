/*
 * Records that one user read one message at a given time, stored in the receipts table. The
 * constructor builds the key from the reader's id and the message id, so a repeated receipt for
 * the same pair gets the same key. reader has no column and is kept only in memory.
 */
package me.galmevan.core.database.model

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import me.galmevan.core.util.StringUtils

@DatabaseTable(tableName = Receipt.TABLE_NAME)
class Receipt() {

    @DatabaseField(columnName = "_id", id = true)
    var id: String? = null

    @DatabaseField(columnName = MESSAGE_ID)
    var messageID: String? = null

    @DatabaseField(columnName = MESSAGE_READER_ID)
    var userId: String? = null

    @DatabaseField(columnName = MESSAGE_READ_TIMESTAMP)
    var messageReadTimestamp = 0L

    var reader: User? = null

    /**
     * Construct a message receipt
     *
     * @param messageID ID of the message read
     * @param userID ID of the reader user
     * @param messageReadTimestamp Timestamp when the message was read
     */
    constructor(messageID: String?, userID: String?, messageReadTimestamp: Long): this() {
        // Joins StringUtils.firstHalf of the reader id with the message id using a hyphen: if
        // firstHalf yields "u1" and messageID is "m9", the id is "u1-m9".
        id = String.format("%s-%s", StringUtils.firstHalf(userID, "-"), messageID)
        this.messageID = messageID
        this.userId = userID
        this.messageReadTimestamp = messageReadTimestamp
    }

    override fun equals(other: Any?): Boolean {
        return id == (other as Receipt).id
    }

    companion object {
        const val TABLE_NAME = "receipts"
        const val MESSAGE_ID = "message_id"
        const val MESSAGE_READER_ID = "message_reader"
        const val MESSAGE_READ_TIMESTAMP = "message_read_timestamp"
    }
}
