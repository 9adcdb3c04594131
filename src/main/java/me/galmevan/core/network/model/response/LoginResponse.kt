package me.galmevan.core.network.model.response

import c.l.a.e_2

/**
 * Every part defaults to null, so a response may carry any subset of them.
 */
data class LoginResponse(
    var user: UserResponse? = null,
    var session: Session? = null,
    @e_2(name = "team") var teamResponse: TeamResponse? = null,
    var membership: CompanyMembership? = null

) : BaseResponse()
