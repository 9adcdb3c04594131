/*
 * Verification check result adding an optional team_name to BaseResponse's fields.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

data class CheckVerificationResponse(
        @Json(name = "team_name")
        var teamName: String? = null
): BaseResponse()
