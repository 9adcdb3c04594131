/*
 * Moshi request body pairing a list of user IDs with one affiliation string.
 */
package me.galmevan.core.network.model.request

import com.squareup.moshi.Json

class UpdateAffiliationRequest {

    @Json(name = "user_ids")
    lateinit var userIDs: List<String>

    @Json(name = "affiliation")
    lateinit var affiliation: String
}
