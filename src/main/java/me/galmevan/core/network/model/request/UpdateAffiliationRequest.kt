package me.galmevan.core.network.model.request

import c.l.a.e_2

/**
 * Both properties are lateinit, so reading either before it is assigned throws
 * UninitializedPropertyAccessException.
 */
class UpdateAffiliationRequest {

    @e_2(name = "user_ids")
    lateinit var userIDs: List<String>

    @e_2(name = "affiliation")
    lateinit var affiliation: String
}
