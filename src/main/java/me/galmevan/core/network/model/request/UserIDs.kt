package me.galmevan.core.network.model.request

import c.l.a.e_2

/**
 * This class is open for subclasses, and userIDs throws if it is read before being assigned.
 */
open class UserIDs {

    @e_2(name = "user_ids")
    lateinit var userIDs: List<String>
}
