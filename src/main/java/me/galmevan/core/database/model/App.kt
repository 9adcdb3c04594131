/*
 * Holds one app entry parsed from JSON by Moshi and passed between Android components as a
 * Parcelable. Equality and hashing use only appId, so two entries with the same appId are equal
 * whatever their other fields hold.
 */
package me.galmevan.core.database.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class App(
    @Json(name = "app_id")
    val appId: String?,

    @Json(name = "name")
    val appName: String? = "",

    @Json(name = "desc")

    val desc: String? = "",

    @Json(name = "is_configurable")
    val isConfigurable: Boolean = false,

    @Json(name = "configuration_url")
    val configUrl: String? = "",

    @Json(name = "last_modified")
    val lastModified: Long = 0
) : TeamEntity, Parcelable {

    /**
     * Not written to the parcel, so an App rebuilt by CREATOR gets a fresh User().
     */
    var user: User = User()

    override val entityName get() = appName ?: ""

    override fun equals(obj: Any?) = appId == (obj as App?)?.appId

    override fun describeContents() = 0

    override val type get() = 0

    /**
     * Fields are written in constructor order, with the boolean as 1 or 0; createFromParcel reads
     * them back in that same order, so the two methods must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(appId)
        parcel.writeString(appName)
        parcel.writeString(desc)
        parcel.writeInt(if (isConfigurable) 1 else 0)
        parcel.writeString(configUrl)
        parcel.writeLong(lastModified)
    }

    override fun hashCode(): Int {
        return appId?.hashCode() ?: 0
    }

    companion object{
        @JvmField
        val CREATOR: Parcelable.Creator<App> = object : Parcelable.Creator<App> {
            override fun createFromParcel(parcel: Parcel): App =
                App(parcel.readString(), parcel.readString(), parcel.readString(),
                        parcel.readInt() != 0, parcel.readString(), parcel.readLong())

            override fun newArray(i: Int): Array<App?> = arrayOfNulls(i)
        }
    }
}
