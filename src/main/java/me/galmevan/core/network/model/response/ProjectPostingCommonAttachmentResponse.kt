/*
 * Moshi-decoded name, phone number and coordinates; lat and lng stay 0.0 when absent.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

data class ProjectPostingCommonAttachmentResponse(
    var name: String? = null,
    @Json(name = "phone_number")
    var phoneNumber: String? = null,

    var lat: Double = 0.0,
    var lng: Double = 0.0
)
