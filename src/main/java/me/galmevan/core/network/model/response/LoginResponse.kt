/*
 * Login reply holding the user, the session, the team (read from the team key) and the membership,
 * all nullable.
 */
package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

data class LoginResponse(
    var user: UserResponse? = null,
    var session: Session? = null,
    @Json(name = "team") var teamResponse: TeamResponse? = null,
    var membership: CompanyMembership? = null

) : BaseResponse()
