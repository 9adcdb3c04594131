package me.galmevan.core.network.model.response

import c.l.a.e_2

/**
 * isSuccess is nullable, so null is distinct from false, and status defaults to 0.
 */
open class BaseResponse(
  @e_2(name = "status") var status: Int = 0,
  @e_2(name = "success") var isSuccess: Boolean? = null,
  @e_2(name = "message") var message: String? = null
) {
}
