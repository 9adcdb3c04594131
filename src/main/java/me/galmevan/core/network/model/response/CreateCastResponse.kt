/*
 * Wraps a created cast read from the cast key, with no default value.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

data class CreateCastResponse(
  @Json(name = "cast") var castResponse: CastResponse?
) : BaseResponse()
