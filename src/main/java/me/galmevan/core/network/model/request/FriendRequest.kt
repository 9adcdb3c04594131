package me.galmevan.core.network.model.request

import c.l.a.e_2

class FriendRequest {

    /**
     * Stays 0 until set; from and to must be assigned before they are read.
     */
    @e_2(name = "created_time")
    var createdTime:Long = 0

    lateinit var from: String
    lateinit var to: String

    @e_2(name = "is_updated")
    var isUpdated: Boolean = false

}
