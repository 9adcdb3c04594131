/*
 * Gathers the fields for creating a post (type and text, a text size, an optional location and an
 * optional shared contact), each copied from the constructor into a mutable property.
 */
package me.galmevan.core.network.model.request

import com.squareup.moshi.Json

/**
 * Every argument except textSize must be passed, even as null; textSize alone defaults to 0.
 */
class CreatePostRequest(type: String?, text: String?, @Json(name = "text_size") textSize: Int = 0,
                             @Json(name = "loc_name") locationName: String?,
                             @Json(name = "loc_lat") locationLatitude: String?,
                             @Json(name = "loc_lng") locationLongitude: String?,
                             @Json(name = "contact_name") contactName: String?,
                             @Json(name = "contact_phone_number") contactPhoneNumber: String?) {

    var type = type

    var text = text

    var textSize = textSize

    var locationName = locationName

    /**
     * Latitude and longitude stay strings, so no numeric parsing or range check happens here.
     */
    var locationLatitude = locationLatitude

    var locationLongitude = locationLongitude

    var contactName = contactName

    var contactPhoneNumber = contactPhoneNumber

}
