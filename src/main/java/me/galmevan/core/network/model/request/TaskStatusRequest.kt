/*
 * Wraps one is_completed value; the no-argument constructor leaves it unset, so reading it then
 * throws.
 */
package me.galmevan.core.network.model.request

import com.squareup.moshi.Json

class TaskStatusRequest {
    @Json(name = "is_completed")
    lateinit var isStatus: String

    constructor(status: String) {
        isStatus = status
    }

    constructor()

}
