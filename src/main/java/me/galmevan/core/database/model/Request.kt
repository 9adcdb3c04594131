package me.galmevan.core.database.model

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = Request.TABLE_NAME)
class Request() {

    @DatabaseField(columnName = "_id", id = true)
    var id: String? = null

    /**
     * Defaults to false. The constructor sets neither status nor message.
     */
    @DatabaseField(columnName = STATUS)
    var isStatus = false

    @DatabaseField(columnName = MESSAGE)
    var message: String? = null

    /**
     * No columnName is given, so ORMLite's default column name for this field is used. The User is
     * loaded on read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    var user: User? = null

    /**
     * Construct a request from a user
     *
     * @param id ID of the request
     * @param user user that made the request
     */
    constructor(id: String?, user: User?): this() {
        this.id = id
        this.user = user
    }

    companion object {
        const val TABLE_NAME = "request"
        const val STATUS = "status"
        const val MESSAGE = "message"
    }
}
