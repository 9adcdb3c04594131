/*
 * Holds an announcement's type, text, thumbnail, message identifiers and announcer as mutable
 * properties, each filled from a constructor argument with a default.
 */
package me.galmevan.core.network.model.request

import com.squareup.moshi.Json

class AnnouncementRequest (type: Int = 0, text: String? = null, thumbnail: String? = null, @Json(name = "message_id") messageID: String? = null, @Json(name = "message_\$id") messageServerID: String? = null, @Json(name = "announcer_user_id") announcerUserID: String? = null){
    /**
     * type defaults to 0 when omitted; every other field defaults to null.
     */
    var type = type

    var text = text

    var thumbnail = thumbnail

    var messageID = messageID

    var messageServerID = messageServerID

    var announcerUserID = announcerUserID

}
