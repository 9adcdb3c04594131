/*
 * Describes one board both as an ORMLite row in the board table and as a Parcelable passed between
 * Android components. Column names come from the companion constants that the field annotations
 * use. The primary constructor maps every column and is what CREATOR uses to rebuild a board,
 * while the shorter constructor fills seven fields and leaves the rest at their defaults. Equality
 * and hashing use only id.
 */
package me.galmevan.core.database.model

import android.os.Parcel
import android.os.Parcelable
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = Board.TABLE_NAME)

class Board(
        @DatabaseField(id = true, columnName = "_id") var id: String? ="",

        @DatabaseField(columnName = Board.BOARD_NAME) var name: String? ="",

        @DatabaseField(columnName = AFFILIATION) var affiliation: String? ="member",

        @DatabaseField(columnName = DESCRIPTION) var description: String? ="",

        @DatabaseField(columnName = PLAN) var plan: String? ="",

        @DatabaseField(columnName = CREATOR_NAME) var creatorName: String? ="",

        @DatabaseField(columnName = SENDER_AFFILIATION, defaultValue = "all") var senderAffiliation: String? ="",

        @DatabaseField(columnName = SILENCED, defaultValue = "false") var isSilenced: Boolean = false,

        @DatabaseField(columnName = MEMBERS_COUNT) var membersCount: Int = 0,

        @DatabaseField(columnName = REQUESTS_COUNT) var requestsCount: Int = 0,

        @DatabaseField(columnName = MAX_MEMBERS) var maxMember: Int = 0,

        @DatabaseField(columnName = RECENTLY_JOIN) var isRecentlyJoin: Boolean = false,

        @DatabaseField(columnName = LAST_MODIFIED) var lastModified: Long = 0
): TeamEntity, Parcelable {

    /**
     * Has no DatabaseField annotation and is not parceled, so it is null after a load from the
     * database or a Parcel round trip.
     */
    var idMUC :String? = null


    /**
     * Calls the no-argument form first, so every column starts at its default before these seven
     * are set; description, plan, creator name, request count, max members and the recently-join
     * flag keep their defaults.
     */
    constructor(_id: String?, name: String?, affiliation: String?, isSilenced: Boolean, senderAffiliation: String?, membersCount: Int, lastModified: Long) : this() {
        id = _id
        this.name = name
        this.affiliation = affiliation
        this.isSilenced = isSilenced
        this.senderAffiliation = senderAffiliation
        this.membersCount = membersCount
        this.lastModified = lastModified
    }

    override fun equals(obj: Any?) = id == (obj as Board).id

    override fun hashCode() = id?.hashCode() ?: 0

    override val entityName get() = name ?: ""

    override fun describeContents() = 0

    override val type get() = 0

    /**
     * The order must match the argument order read in createFromParcel: seven strings, the
     * silenced flag as 1 or 0, three counts, the recently-join flag, then lastModified.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(affiliation)
        parcel.writeString(description)
        parcel.writeString(plan)
        parcel.writeString(creatorName)
        parcel.writeString(senderAffiliation)
        parcel.writeInt(if (isSilenced) 1 else 0)
        parcel.writeInt(membersCount)
        parcel.writeInt(requestsCount)
        parcel.writeInt(maxMember)
        parcel.writeInt(if (isRecentlyJoin) 1 else 0)
        parcel.writeLong(lastModified)
    }

    companion object {
        const val TABLE_NAME = "board"

        const val BOARD_NAME = "board_name"

        const val AFFILIATION = "affiliation"

        const val  SILENCED = "silenced"

        const val  DESCRIPTION = "description"

        const val  PLAN = "plan"

        const val  RECENTLY_JOIN = "recently_join"

        const val CREATOR_NAME = "creator_name"

        const val SENDER_AFFILIATION = "sender_affiliation"

        const val  MAX_MEMBERS = "max_members"

        const val  MEMBERS_COUNT = "members_count"

        const val  REQUESTS_COUNT = "requests_count"

        const val LAST_MODIFIED = "last_modified"


            @JvmField
            val CREATOR: Parcelable.Creator<Board> = object : Parcelable.Creator<Board> {
                override fun createFromParcel(parcel: Parcel): Board =
                    Board(parcel.readString(),
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readInt() != 0,
                            parcel.readInt(),
                            parcel.readInt(),
                            parcel.readInt(),
                            parcel.readInt() != 0,
                            parcel.readLong())

                override fun newArray(i: Int): Array<Board?> = arrayOfNulls(i)
            }
    }
}
