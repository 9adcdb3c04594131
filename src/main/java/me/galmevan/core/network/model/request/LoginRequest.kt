/*
 * Bundles login credentials and device details into one request, either through the constructor or
 * by chaining Builder setters and then calling build. The Builder keeps each value in a lateinit
 * String field, so a setter must run before build reads that field. build passes the values
 * positionally to the constructor, in this order: email, team, code, device ID, device name,
 * client ID, client secret.
 */
package me.galmevan.core.network.model.request

import com.squareup.moshi.Json

/**
 * Parameter order differs from the property order below, so positional calls must follow this
 * signature, not the field list.
 */
class LoginRequest(@Json(name = "email") emailAddress: String?, @Json(name = "team_id") teamID: String?, @Json(name = "code") verificationCode: String?, @Json(name = "device_id") deviceID: String?,
                   @Json(name = "device_name") deviceName: String?, @Json(name = "client_id") clientID: String?,
                   @Json(name = "client_secret") clientSecret: String?) {

    var deviceID: String? = deviceID

    var deviceName: String? = deviceName

    var clientID: String? = clientID

    var clientSecret: String? = clientSecret

    var emailAddress: String? = emailAddress

    var teamID: String? = teamID

    var verificationCode: String? = verificationCode

    /**
     * Each setter assigns one field and returns the same Builder, so calls chain, e.g.
     * Builder().emailAddress(a).teamID(b) and so on, ending with build().
     */
    class Builder {

        lateinit var deviceToken: String
        lateinit var deviceID: String
        lateinit var deviceName: String
        lateinit var clientID: String
        lateinit var clientSecret: String
        lateinit var emailAddress: String
        lateinit var teamID: String
        lateinit var verificationCode: String


        fun deviceToken(deviceToken: String): Builder {
            this.deviceToken = deviceToken
            return this
        }

        fun deviceID(deviceID: String): Builder {
            this.deviceID = deviceID
            return this
        }

        fun deviceName(deviceName: String): Builder {
            this.deviceName = deviceName
            return this
        }

        fun clientID(clientID: String): Builder {
            this.clientID = clientID
            return this
        }

        fun clientSecret(clientSecret: String): Builder {
            this.clientSecret = clientSecret
            return this
        }

        fun emailAddress(emailAddress: String): Builder {
            this.emailAddress = emailAddress
            return this
        }

        fun teamID(teamID: String): Builder {
            this.teamID = teamID
            return this
        }

        fun verificationCode(verificationCode: String): Builder {
            this.verificationCode = verificationCode
            return this
        }


        /**
         * Reads seven lateinit fields; if any was never set, Kotlin throws
         * UninitializedPropertyAccessException here rather than producing a request with nulls.
         */
        fun build(): LoginRequest {
            return LoginRequest(
                    emailAddress,
                    teamID,
                    verificationCode,
                    deviceID,
                    deviceName,
                    clientID,
                    clientSecret)
        }
    }
}
