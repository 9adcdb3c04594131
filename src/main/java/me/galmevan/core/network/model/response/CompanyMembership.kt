/*
 * Holds a single optional role string for a company membership.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

data class CompanyMembership(
        @Json(name = "role")
        var role: String? = null
)
