package me.galmevan.core.network.model.response

import c.l.a.e_2

/**
 * This class does not extend BaseResponse, and isMustUpgrade stays false unless it is set.
 */
data class AppVersionResponse(
  var platform: String? = null,
  var version: String? = null,
  @e_2(name = "must_upgrade") var isMustUpgrade: Boolean = false
)
