package me.galmevan.core.network.model.request

import c.l.a.e_2

class SharePhoneNumber {

    /**
     * Defaults to false until it is set.
     */
    @e_2(name = "show_phone_number")
    var isShowPhoneNumber: Boolean = false

    constructor() {}
}
