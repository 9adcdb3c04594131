/*
 * Holds a cast's details in memory and passes them between components as a Parcelable, with
 * equality based on its id alone. Unlike its neighbours, it carries no ORMLite mapping.
 */
package me.galmevan.core.database.model

import android.os.Parcel
import android.os.Parcelable
import me.galmevan.core.util.DateUtils2

class Cast(var id: String?, var name: String?, var description: String? = "",
					 var plan: String? = "free", var creatorName: String? = "",
					 var affiliation: Int = 2, var subsCount: Int = 0,
					 var lastModified: Long = DateUtils2.toUtcMillis(System.currentTimeMillis())) : TeamEntity, Parcelable {

	/**
	 * This passes every value explicitly, so none of the primary constructor's defaults apply:
	 * plan is empty, affiliation is 0 and lastModified is 0.
	 */
	constructor(): this("non-db-saved-field", "", "", "", "", 0, 0, 0L)

	override fun equals(o: Any?): Boolean {
		return o is Cast && id == o.id
	}

	override val entityName get() = name ?: ""

	override fun describeContents(): Int = 0

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(id)
		parcel.writeString(name)
		parcel.writeString(description)
		parcel.writeString(plan)
		parcel.writeString(creatorName)
		parcel.writeInt(affiliation)
		parcel.writeInt(subsCount)
		parcel.writeLong(lastModified)
	}

	companion object {
		@JvmField
		val CREATOR: Parcelable.Creator<Cast> = Creator()
	}

	class Creator : Parcelable.Creator<Cast> {
		/**
		 * Reads the eight fields in the exact order writeToParcel writes them.
		 */
		override fun createFromParcel(parcel: Parcel) = Cast(parcel.readString(), parcel.readString(),
			parcel.readString(), parcel.readString(), parcel.readString(),
			parcel.readInt(), parcel.readInt(), parcel.readLong())

		override fun newArray(i: Int) = arrayOfNulls<Cast?>(i)
	}

	override val type get() = 1

}
