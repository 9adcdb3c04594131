package me.galmevan.core.network.model.request

import c.l.a.e_2

/**
 * Only textSize has a default, 0; every other argument must be given, even if it is null.
 */
class CreatePostRequest(type: String?, text: String?, @e_2(name = "text_size") textSize: Int = 0,
                             @e_2(name = "loc_name") locationName: String?,
                             @e_2(name = "loc_lat") locationLatitude: String?,
                             @e_2(name = "loc_lng") locationLongitude: String?,
                             @e_2(name = "contact_name") contactName: String?,
                             @e_2(name = "contact_phone_number") contactPhoneNumber: String?) {

    var type = type

    var text = text

    var textSize = textSize

    var locationName = locationName

    var locationLatitude = locationLatitude

    var locationLongitude = locationLongitude

    var contactName = contactName

    var contactPhoneNumber = contactPhoneNumber

}
