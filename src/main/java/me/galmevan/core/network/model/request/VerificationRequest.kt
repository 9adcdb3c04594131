/*
 * Moshi request body with client credentials, an email, a type string and an optional team ID. The
 * nested Builder collects the same values through chained setters that each return the builder,
 * and build() passes them to the constructor. Only teamID may be skipped, since it starts as null.
 * The companion holds the join, create and update type strings.
 */
package me.galmevan.core.network.model.request

import com.squareup.moshi.Json

class VerificationRequest(
  @Json(name = "client_id") var clientID: String,
  @Json(name = "client_secret") var clientSecret: String,
  @Json(name = "email") var email: String,
  @Json(name = "type") var type: String,
  @Json(name = "team_id") var teamID: String? = null
) {

  class Builder {
    lateinit var clientID: String
    lateinit var clientSecret: String
    lateinit var email: String
    lateinit var type: String
    var teamID: String? = null

    fun clientID(value: String): Builder {
      clientID = value
      return this
    }

    fun clientSecret(value: String): Builder {
      clientSecret = value
      return this
    }

    fun email(value: String): Builder {
      email = value
      return this
    }

    fun type(value: String): Builder {
      type = value
      return this
    }

    fun teamID(value: String?): Builder {
      teamID = value
      return this
    }

    /**
     * Throws UninitializedPropertyAccessException if clientID, clientSecret, email or type was
     * never set.
     */
    fun build(): VerificationRequest {
      return VerificationRequest(clientID, clientSecret, email, type, teamID)
    }
  }

  /**
   * Readable from anywhere, but only this class can reassign them.
   */
  companion object {
    var TYPE_JOIN = "join"
      private set
    var TYPE_CREATE = "create"
      private set
    var TYPE_UPDATE = "update"
      private set
  }

}
