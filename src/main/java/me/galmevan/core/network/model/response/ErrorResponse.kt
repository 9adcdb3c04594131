/*
 * Parses an error body whose code, message, team_name and data fields sit under the error key.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

data class ErrorResponse(var error: ErrorModel? = null) : BaseResponse() {
  data class ErrorModel(
    var code: Int = 0, var message: String? = "",
    @Json(name = "team_name")var teamName: String? = null,
    var data: List<InputText>? = null
  )
}
