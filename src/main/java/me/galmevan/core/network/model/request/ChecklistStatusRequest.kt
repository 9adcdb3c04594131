package me.galmevan.core.network.model.request

import c.l.a.e_2

/**
 * Defaults to an empty string rather than null, and holds text rather than a Boolean.
 */
data class ChecklistStatusRequest(@e_2(name = "is_checked")
                       var isStatus: String? = "") {

}
