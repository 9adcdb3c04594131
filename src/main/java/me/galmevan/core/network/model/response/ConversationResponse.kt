package me.galmevan.core.network.model.response

import c.l.a.e_2

/**
 * All fields default, so timestamp 0 can stand for "not set."
 */
data class ConversationResponse(
  @e_2(name = "bare_jid")var jid: String? = null,
  var xml: String? = null,
  var timestamp: Long = 0,
  var username: String? = null
)
