/*
 * Holds a membership's affiliation and its silence and phone-visibility flags.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

/**
 * Affiliation defaults to member, and the JSON key here is silence rather than silenced.
 */
data class BoardMembershipResponse(var affiliation: String? = "member",
                                   @Json(name = "silence") var isSilence: Boolean = false,
                                   @Json(name = "show_phone_number") var isShowPhoneNumber: Boolean = false)
