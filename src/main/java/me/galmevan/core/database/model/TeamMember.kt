/*
 * ORMLite row for a company member that can also be passed between Android components as a
 * Parcelable. The row keeps an id and a role, plus a foreign User that ORMLite loads with it.
 * writeToParcel writes id, then role, then the user's own fields, and CREATOR reads them back in
 * that same order.
 */
package me.galmevan.core.database.model

import android.os.Parcel
import android.os.Parcelable

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = TeamMember.TABLE_NAME)
class TeamMember : TeamEntity, Parcelable {

    @DatabaseField(id = true, columnName = "_id")
    var id: String? = ""

    @DatabaseField(columnName = ROLE)
    var role: String? = null

    /**
     * Starts as an empty User, so entityName has a user to read even before one is assigned.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    var user: User = User()

    constructor(id: String?, role: String?, user: User) {
        this.id = id
        this.role = role
        this.user = user
    }

    constructor() {}
    constructor(id: String) {
        this.id = id
    }

    constructor(id: String, user: User) {
        this.id = id
        this.user = user
    }

    override fun equals(o: Any?): Boolean {
        return o is TeamMember && id == o.id
    }

    /**
     * Falls back to an empty string when the user has no name.
     */
    override val entityName: String get() {
        return user.name ?: ""
    }

    /**
     * Every member reports type 0.
     */
    override val type: Int get() {
        return 0
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id)
        dest.writeString(role)
        user.writeToParcel(dest, 0)
    }

    companion object {
        const val TABLE_NAME = "company_members"
        const val ROLE = "role"
        const val MEMBER_ROLE = "member"
        const val ADMIN_ROLE = "admin"
        const val INVITED_ROLE = "invited"

        @JvmField
        val CREATOR: Parcelable.Creator<TeamMember?> = object : Parcelable.Creator<TeamMember?> {
            // Reads id and role first, then hands the remaining bytes to User.CREATOR.
            override fun createFromParcel(`in`: Parcel): TeamMember {
                return TeamMember(`in`.readString(), `in`.readString(), User.CREATOR.createFromParcel(`in`))
            }

            override fun newArray(arg0: Int): Array<TeamMember?> {
                return arrayOfNulls(arg0)
            }
        }
    }
}
