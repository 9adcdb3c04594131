package me.galmevan.core.network.model.response

import c.l.a.e_2

/**
 * Every parameter has a default, giving a no-argument constructor. The escaped dollar sign makes
 * one name literally message_$id, distinct from message_id.
 */
data class AnnouncementResponse(
  var id: String? = null,
  var type: Int = 0,
  var text: String? = null,
  var thumbnail: String? = null,
  @e_2(name = "message_id") var messageID: String? = null,
  @e_2(name = "message_\$id") var messageServerID: String? = null,
  @e_2(name = "announcer_user_id") var announcerUserID: String? = null,
  @e_2(name = "announcer_name") var announcerName: String? = null,
  @e_2(name = "created_time") var createdTime: Long = 0
) {

}
