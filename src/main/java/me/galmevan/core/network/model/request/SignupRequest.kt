/*
 * Holds the fields of a sign-up style request as one mutable object that Moshi can turn into JSON
 * and Android can pass between components as a Parcelable. Callers either use a constructor or
 * chain Builder setters and call build(), which passes ten values positionally and then assigns
 * the rest. writeToParcel and CREATOR.createFromParcel form a pair whose read order must match the
 * write order exactly. The two picture files travel neither in the parcel nor, being transient, in
 * the JSON, so they live only on the in-memory instance.
 */
package me.galmevan.core.network.model.request

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import java.io.File

/**
 * Wire names come from the Json annotations; teamName, isEdit, isSwitch, type and state carry none.
 * Builder fills only the first ten parameters positionally.
 */
class SignupRequest
/**
 * Defaults apply only to arguments left out; an explicit null replaces even the non-null defaults
 * of emailAddress, title and teamName.
 */
constructor(
    @Json(name = "email")
    var emailAddress: String? = "",
    @Json(name = "code")
    var verificationCode: String? = null,
    @Json(name = "name")
    var userName: String? = null,
    @Json(name = "team_id")
    var teamID: String? = null,
    @Json(name = "title")
    var title: String? = "",
    @Json(name = "summary")
    var summary: String? = null,
    @Json(name = "device_id")
    var deviceID: String? = null,
    @Json(name = "device_name")
    var deviceName: String? = null,
    @Json(name = "client_id")
    var clientID: String? = null,
    @Json(name = "client_secret")
    var clientSecret: String? = null,
    var teamName: String? = "",
    var isEdit: Boolean = false,
    var isSwitch: Boolean = false,
    var type: String? = null,
    var state: Int = 0
) : Parcelable {


    // Moshi skips transient fields, so this file never appears in the JSON; writeToParcel does not
    // write it either, so a copy rebuilt from a parcel has it null.
    @Transient
    var originalProfilePicture: File? = null


    // Handled the same way as originalProfilePicture: absent from JSON and lost across a parcel
    // round trip.
    @Transient
    var thumbnailProfilePicture: File? = null

    // Starts from all primary defaults and then sets only these two, so isSwitch, type and state
    // stay false, null and 0.
    constructor(isEdit: Boolean, teamName: String?) : this() {
        this.isEdit = isEdit
        this.teamName = teamName
    }

    // A call with two String arguments binds here rather than to the primary constructor's
    // emailAddress and verificationCode, because Kotlin prefers the overload that needs no default
    // values.
    constructor(type: String?, teamID: String?) : this() {
        this.type = type
        this.teamID = teamID
    }

    // Includes both transient picture files, which neither the JSON nor the parcel carries.
    override fun toString(): String {
        return "SignupRequest{" +
                "emailAddress='" + emailAddress + '\''.toString() +
                ", verificationCode='" + verificationCode + '\''.toString() +
                ", userName='" + userName + '\''.toString() +
                ", teamID='" + teamID + '\''.toString() +
                ", title='" + title + '\''.toString() +
                ", summary='" + summary + '\''.toString() +
                ", deviceID='" + deviceID + '\''.toString() +
                ", clientID='" + clientID + '\''.toString() +
                ", clientSecret='" + clientSecret + '\''.toString() +
                ", teamName='" + teamName + '\''.toString() +
                ", isEdit=" + isEdit +
                ", isSwitch=" + isSwitch +
                ", type='" + type + '\''.toString() +
                ", state=" + state +
                ", originalProfilePicture=" + originalProfilePicture +
                ", thumbnailProfilePicture=" + thumbnailProfilePicture +
                '}'.toString()
    }

    // Zero says the parcel holds no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // Writes eleven strings, then isEdit and isSwitch as ints (true as 1, false as 0), then type
    // and state; createFromParcel must read in exactly this order or values shift into the wrong
    // fields.
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(emailAddress)
        dest.writeString(verificationCode)
        dest.writeString(userName)
        dest.writeString(teamID)
        dest.writeString(title)
        dest.writeString(summary)
        dest.writeString(deviceID)
        dest.writeString(deviceName)
        dest.writeString(clientID)
        dest.writeString(clientSecret)
        dest.writeString(teamName)
        dest.writeInt(if (isEdit) 1 else 0)
        dest.writeInt(if (isSwitch) 1 else 0)
        dest.writeString(type)
        dest.writeInt(state)
    }


    // Collects values through chained setters that each return this, so they can be called in any
    // order before build().
    class Builder {
        var emailAddress: String? = null
        var verificationCode: String? = null
        var userName: String? = null
        var teamID: String? = null
        var teamName: String? = null
        var title: String? = null
        var summary: String? = null
        var deviceID: String? = null
        var deviceName: String? = null
        var deviceToken: String? = null
        var clientID: String? = null
        var clientSecret: String? = null
        var originalProfilePicture: File? = null
        var thumbnailProfilePicture: File? = null
        var state: Int = 0
        var type: String? = null
        var isSwitch: Boolean = false

        fun emailAddress(emailAddress: String?): Builder {
            this.emailAddress = emailAddress
            return this
        }

        fun verificationCode(verificationCode: String?): Builder {
            this.verificationCode = verificationCode
            return this
        }

        fun userName(userName: String?): Builder {
            this.userName = userName
            return this
        }

        fun teamID(teamID: String?): Builder {
            this.teamID = teamID
            return this
        }

        fun title(title: String?): Builder {
            this.title = title
            return this
        }

        fun summary(summary: String?): Builder {
            this.summary = summary
            return this
        }

        fun deviceID(deviceID: String?): Builder {
            this.deviceID = deviceID
            return this
        }

        fun deviceName(deviceName: String?): Builder {
            this.deviceName = deviceName
            return this
        }

        fun deviceToken(deviceToken: String?): Builder {
            this.deviceToken = deviceToken
            return this
        }


        fun clientID(clientID: String?): Builder {
            this.clientID = clientID
            return this
        }

        fun clientSecret(clientSecret: String?): Builder {
            this.clientSecret = clientSecret
            return this
        }

        fun thumbProfpic(thumbOne: File?): Builder {
            this.thumbnailProfilePicture = thumbOne
            return this
        }

        fun oriProfpic(oriOne: File?): Builder {
            this.originalProfilePicture = oriOne
            return this
        }

        fun teamName(teamName: String?): Builder {
            this.teamName = teamName
            return this
        }

        fun type(type: String?): Builder {
            this.type = type
            return this
        }

        fun state(state: Int): Builder {
            this.state = state
            return this
        }

        fun isSwitch(isSwitch: Boolean): Builder {
            this.isSwitch = isSwitch
            return this
        }

        /**
         * The first ten values go positionally into the primary constructor, so the builder's
         * nulls for emailAddress and title replace the constructor's non-null defaults, and isEdit
         * stays false because the builder has no setter for it.
         */
        fun build(): SignupRequest {
            val signupRequest = SignupRequest(
                emailAddress,
                verificationCode,
                userName,
                teamID,
                title,
                summary,
                deviceID,
                deviceName,
                clientID,
                clientSecret
            )
            // Unlike the other fields, teamName is copied only when set, so a builder that never
            // received one leaves the constructor default rather than null.
            if (teamName != null)
                signupRequest.teamName = teamName
            signupRequest.originalProfilePicture = originalProfilePicture
            signupRequest.thumbnailProfilePicture = thumbnailProfilePicture
            signupRequest.state = state
            signupRequest.type = type
            signupRequest.isSwitch = isSwitch

            return signupRequest
        }
    }

    companion object {

        /**
         * These constants can be read from anywhere but only reassigned inside the companion.
         */
        var AFTER_REQUEST_STATE = 1
            private set
        var AFTER_VERIFY_STATE = 2
            private set
        /**
         * JvmField exposes CREATOR as a static field, which the Android Parcelable machinery looks
         * up by that name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SignupRequest> = object : Parcelable.Creator<SignupRequest> {
            // Reads back in writeToParcel order and rebuilds booleans from ints, so a written 1
            // becomes true and 0 becomes false; the picture files are not restored.
            override fun createFromParcel(source: Parcel): SignupRequest {
                return SignupRequest(
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readInt() != 0,
                    source.readInt() != 0,
                    source.readString(),
                    source.readInt()
                )
            }

            // Returns an array of the requested size filled with nulls, as Parcelable.Creator
            // requires.
            override fun newArray(size: Int): Array<SignupRequest?> {
                return arrayOfNulls(size)
            }
        }
    }

}
