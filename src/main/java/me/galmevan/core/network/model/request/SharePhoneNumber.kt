/*
 * Holds one flag, serialized as show_phone_number, for whether a phone number is shown; false by
 * default.
 */
package me.galmevan.core.network.model.request

import com.squareup.moshi.Json

class SharePhoneNumber {

    @Json(name = "show_phone_number")
    var isShowPhoneNumber: Boolean = false

    constructor() {}
}
