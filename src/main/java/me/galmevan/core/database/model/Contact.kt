/*
 * Pairs a display name with a normalized phone number and lets contacts travel in a Parcel.
 */
package me.galmevan.core.database.model

import android.os.Parcel
import android.os.Parcelable

class Contact() : Parcelable {

	var name: String? = ""
	var normalizedNumber: String? = null

	/**
	 * Only normalizedNumber counts, so two contacts with different names but the same number are
	 * equal. hashCode uses the same field.
	 */
	override fun equals(obj: Any?): Boolean {
		return normalizedNumber == (obj as Contact).normalizedNumber
	}

	override fun hashCode(): Int {
		return normalizedNumber?.hashCode() ?: 0
	}

	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(parcel: Parcel, i: Int) {
		parcel.writeString(name)
		parcel.writeString(normalizedNumber)
	}

	constructor(name: String?, normalizedNumber: String?): this() {
		this.name = name
		this.normalizedNumber = normalizedNumber
	}

	companion object {
		@JvmField val CREATOR: Parcelable.Creator<Contact> = Creator()
	}

	class Creator : Parcelable.Creator<Contact> {
		override fun createFromParcel(parcel: Parcel): Contact {
			// Reads name then number, matching the order used by writeToParcel.
			return Contact(parcel.readString(), parcel.readString())
		}

		override fun newArray(i: Int): Array<Contact?> {
			return arrayOfNulls(i)
		}
	}
}
