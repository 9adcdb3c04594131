package me.galmevan.core.network.model.request

import c.l.a.e_2

class TaskStatusRequest {
    @e_2(name = "is_completed")
    lateinit var isStatus: String

    /**
     * The no-arg form leaves isStatus unset until it is assigned.
     */
    constructor(status: String) {
        isStatus = status
    }

    constructor()

}
