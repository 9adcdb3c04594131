/*
 * Holds one board member parsed from JSON by Moshi: a nested user, an affiliation and two flags.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

/**
 * Constructor defaults are null for user and affiliation, and false for both flags.
 */
data class BoardMemberResponse (
        @Json(name = "user") var user: UserResponse? = null,
        @Json(name = "affiliation") var affiliation: String? = null,
        @Json(name = "silenced") var isSilenced: Boolean = false,
        @Json(name = "show_phone_number") var isShowPhoneNumber: Boolean = false)
