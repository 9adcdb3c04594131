/*
 * Holds one conversation entry parsed by Moshi, with JSON bare_jid read into jid.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

data class ConversationResponse(
  @Json(name = "bare_jid")var jid: String? = null,
  var xml: String? = null,
  var timestamp: Long = 0,
  var username: String? = null
)
