/*
 * Holds one user record that is stored as a row of the ORMLite table "user" and can also be passed
 * between Android components as a Parcelable. Each constructor property is mapped to a column
 * named by the companion constants. writeToParcel and CREATOR must handle the same fields in the
 * same order for a round trip to work. Every secondary constructor first runs the all-default
 * primary constructor, then overwrites only the fields it takes.
 */
package me.galmevan.core.database.model

import android.os.Parcel
import android.os.Parcelable

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = User.TABLE_NAME)
class User(
    @DatabaseField(id = true, columnName = ID)
    var id: String? = "",

    @DatabaseField(columnName = NAME)
    var name: String? = "",

    @DatabaseField(columnName = TITLE)
    var title: String? = null,

    @DatabaseField(columnName = COMPANY)
    var company: String? = null,

    @DatabaseField(columnName = EMAIL)
    var email: String? = "",

    @DatabaseField(columnName = SUMMARY)
    var summary: String? = null,

    @DatabaseField(columnName = IS_BLOCKED)
    var isBlocked: Boolean = false,

    @DatabaseField(columnName = IS_VERIFIED)
    var isVerified: Boolean = false,

    @DatabaseField(columnName = SELF_DESTROY_TIMER)
    var selfDestroyTimer: Long = 0,

    @DatabaseField(columnName = LAST_MODIFIED)
    var lastModified: Long = 0,

    @DatabaseField(columnName = OWN_PROFILE)
    var isOwnProfile: Boolean = false
) : Parcelable {

    /**
     * This field has no column annotation and is not written to the parcel. It is lost on a
     * database save and load and on a parcel round trip, coming back as the empty string.
     */
    var state: String? = ""

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The order here is the wire format: six strings (id, name, title, company, email,
        // summary), then the three flags as 1/0 ints with the two longs between the second and
        // third. createFromParcel reads in exactly this order, so adding or moving a field needs
        // the same change there.
        dest.apply {
            writeString(id)
            writeString(name)
            writeString(title)
            writeString(company)
            writeString(email)
            writeString(summary)
            writeInt(if (isBlocked) 1 else 0)
            writeInt(if (isVerified) 1 else 0)
            writeLong(selfDestroyTimer)
            writeLong(lastModified)
            writeInt(if (isOwnProfile) 1 else 0)
        }
    }

    /**
     * The no-argument primary constructor runs first, so fields not set here keep their defaults.
     * For example, User("u1", "Ann") has email "" but title null.
     */
    constructor(userID: String?, userName: String?) : this() {
        id = userID
        name = userName
    }

    /**
     * Two users count as equal when their ids match, whatever their other fields hold.
     */
    override fun equals(other: Any?): Boolean {
        return id == (other as User).id
    }

    constructor(id: String?, name: String?, lastModified: Long) : this() {
        this.id = id
        this.name = name
        this.lastModified = lastModified
    }

    constructor(id: String?, name: String?, email: String?, lastModified: Long) : this() {
        this.id = id
        this.name = name
        this.email = email
        this.lastModified = lastModified
    }

    /**
     * This constructor and the next one differ only in parameter types. A call with (String,
     * String, String, String, Long) lands here; one with (String, String, Long, String, String)
     * lands on the next one.
     */
    constructor(id: String?, name: String?, email: String?, title: String?, lastModified: Long) : this() {
        this.id = id
        this.name = name
        this.email = email
        this.title = title
        this.lastModified = lastModified
    }

    constructor(id: String?, name: String?, lastModified: Long, title: String?, company: String?) : this() {
        this.id = id
        this.name = name
        this.lastModified = lastModified
        this.title = title
        this.company = company
    }

    constructor(id: String?) : this() {
        this.id = id
    }

    fun setUserName(name: String?) {
        this.name = name
    }

    /**
     * Summary and state are left out of this text.
     */
    override fun toString(): String {
        return "User{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", title='" + title + '\'' +
                ", company='" + company + '\'' +
                ", email='" + email + '\'' +
                ", isBlocked=" + isBlocked +
                ", isVerified=" + isVerified +
                ", selfDestroyTimer=" + selfDestroyTimer +
                ", lastModified=" + lastModified +
                ", isOwnProfile=" + isOwnProfile +
                '}'
    }

    /**
     * Zero declares that the parcel carries no file descriptors.
     */
    override fun describeContents(): Int = 0

    companion object {
        const val TABLE_NAME = "user"

        const val ID = "_id"
        const val NAME = "name"
        const val TITLE = "title"
        const val COMPANY = "company"
        const val EMAIL = "email"
        const val SUMMARY = "summary"
        const val IS_BLOCKED = "is_blocked"
        const val IS_VERIFIED = "is_verified"
        const val SELF_DESTROY_TIMER = "self_destroy_timer"
        const val LAST_MODIFIED = "last_modified"
        const val OWN_PROFILE = "own_profile"

        @JvmField
        val CREATOR: Parcelable.Creator<User> = object : Parcelable.Creator<User> {
            // Each flag is read back with != 0, so any nonzero int yields true.
            override fun createFromParcel(source: Parcel): User {
                return User(
                    id = source.readString(),
                    name = source.readString(),
                    title = source.readString(),
                    company = source.readString(),
                    email = source.readString(),
                    summary = source.readString(),
                    isBlocked = source.readInt() != 0,
                    isVerified = source.readInt() != 0,
                    selfDestroyTimer = source.readLong(),
                    lastModified = source.readLong(),
                    isOwnProfile = source.readInt() != 0
                )
            }

            // Every slot starts as null for the caller to fill.
            override fun newArray(size: Int): Array<User?> = arrayOfNulls(size)
        }
    }
}
