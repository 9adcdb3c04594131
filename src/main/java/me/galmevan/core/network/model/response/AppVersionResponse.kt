/*
 * Moshi model of a platform and version, with must_upgrade defaulting to false.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

data class AppVersionResponse(
  var platform: String? = null,
  var version: String? = null,
  @Json(name = "must_upgrade") var isMustUpgrade: Boolean = false
)
