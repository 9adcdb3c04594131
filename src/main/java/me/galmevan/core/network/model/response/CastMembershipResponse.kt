/*
 * Holds only a cast membership's affiliation, which defaults to null.
 */
package me.galmevan.core.network.model.response

data class CastMembershipResponse(var affiliation: String? = null)
