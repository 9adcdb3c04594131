/*
 * Records a friend request's sender, recipient, creation time and update flag. from and to must be
 * assigned before they are read.
 */
package me.galmevan.core.network.model.request

import com.squareup.moshi.Json

class FriendRequest {

    @Json(name = "created_time")
    var createdTime:Long = 0

    lateinit var from: String
    lateinit var to: String

    @Json(name = "is_updated")
    var isUpdated: Boolean = false

}
