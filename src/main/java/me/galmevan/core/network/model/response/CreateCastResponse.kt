package me.galmevan.core.network.model.response

import c.l.a.e_2

/**
 * Unlike its sibling responses, castResponse has no default and must always be passed.
 */
data class CreateCastResponse(
  @e_2(name = "cast") var castResponse: CastResponse?
) : BaseResponse()
