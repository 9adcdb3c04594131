/*
 * Maps one row of the suggestion table through ORMLite, with a type, reason text, three boolean
 * flags and a linked User. ORMLite builds rows through the no-argument constructor and then fills
 * the fields, while the full constructor sets every field at once.
 */
package me.galmevan.core.database.model

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = Suggestion.TABLE_NAME)
class Suggestion() {

    @DatabaseField(id = true, columnName = "_id")
    var id: String? = null
    @DatabaseField(columnName = TYPE) var type: String? = null
    @DatabaseField(columnName = REASON_DATA) var reasonData: String? = null
    @DatabaseField(columnName = IS_ADDED) var isAdded: Boolean = false
    @DatabaseField(columnName = IS_REQUEST) var isRequest: Boolean = false
    @DatabaseField(columnName = IS_NOTED) var isNoted: Boolean = false
    /**
     * Stored as the user's id in a foreign column; foreignAutoRefresh makes ORMLite query and fill
     * the whole User whenever a Suggestion is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true) var user: User? = null

    constructor(
        id: String?,
        type: String?,
        reasonData: String?,
        isAdded: Boolean,
        isRequest: Boolean,
        isNoted: Boolean,
        user: User?
    ) : this() {
        this.id = id
        this.type = type
        this.reasonData = reasonData
        this.isAdded = isAdded
        this.isRequest = isRequest
        this.isNoted = isNoted
        this.user = user
    }

    /**
     * Includes the User through its own toString, so this output depends on how User formats
     * itself.
     */
    override fun toString(): String {
        return "Suggestion{" +
                "id='" + id + '\''.toString() +
                ", type='" + type + '\''.toString() +
                ", reasonData='" + reasonData + '\''.toString() +
                ", isAdded=" + isAdded +
                ", isRequest=" + isRequest +
                ", isNoted=" + isNoted +
                ", user=" + user +
                '}'.toString()
    }

    companion object {

        const val TABLE_NAME = "suggestion"
        const val TYPE = "type"
        const val REASON_DATA = "reason_data"
        const val IS_ADDED = "is_added"
        const val IS_REQUEST = "is_request"
        const val IS_NOTED = "is_noted"
    }
}
