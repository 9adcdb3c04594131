/*
 * Moshi model of an announcement, with every property defaulting to null or zero. The escaped
 * dollar sign makes messageServerID map to the key literally named message_$id.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

data class AnnouncementResponse(
  var id: String? = null,
  var type: Int = 0,
  var text: String? = null,
  var thumbnail: String? = null,
  @Json(name = "message_id") var messageID: String? = null,
  @Json(name = "message_\$id") var messageServerID: String? = null,
  @Json(name = "announcer_user_id") var announcerUserID: String? = null,
  @Json(name = "announcer_name") var announcerName: String? = null,
  @Json(name = "created_time") var createdTime: Long = 0
) {

}
