/*
 * Returns the user response list unchanged so flattenAsObservable can emit each user as its own
 * item.
 */
package me.galmevan.core.database.team

import io.reactivex.functions.Function

import me.galmevan.core.network.model.response.UserResponse

internal object UserListIdentity : Function<List<UserResponse>, List<UserResponse>> {
  override fun apply(it: List<UserResponse>): List<UserResponse> = it
}
