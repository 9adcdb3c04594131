package me.galmevan.core.network.model.response

import com.squareup.moshi.Json

/**
 * isSuccess is nullable, so null is distinct from false, and status defaults to 0. Its JSON name is
 * on the property, where the adapters of subclasses (which see only their own constructor) read it.
 */
open class BaseResponse(
  @Json(name = "status") var status: Int = 0,
  @property:Json(name = "success") var isSuccess: Boolean? = null,
  @Json(name = "message") var message: String? = null
) {
}
