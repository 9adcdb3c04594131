/*
 * Unwraps a user list response into its first component list, returning an empty list when that
 * component is null, for use as an RxJava map step.
 */
package me.galmevan.core.database.team

import io.reactivex.functions.Function

import me.galmevan.core.network.model.response.ListDataResponse
import me.galmevan.core.network.model.response.UserResponse

internal object UserListExtractor : Function<ListDataResponse<UserResponse>, List<UserResponse>> {
  override fun apply(response: ListDataResponse<UserResponse>): List<UserResponse> = response.component1() ?: emptyList()
}
