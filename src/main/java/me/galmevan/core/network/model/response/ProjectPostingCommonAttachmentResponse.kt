package me.galmevan.core.network.model.response

import c.l.a.e_2

/**
 * Shared by the location and contact fields of ProjectPostingResponse.
 */
data class ProjectPostingCommonAttachmentResponse(
    var name: String? = null,
    @e_2(name = "phone_number")
    var phoneNumber: String? = null,

    var lat: Double = 0.0,
    var lng: Double = 0.0
)
