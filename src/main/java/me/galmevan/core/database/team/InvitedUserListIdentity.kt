/*
 * Returns the invited-user list unchanged so flattenAsObservable can emit each invited user as its
 * own item.
 */
package me.galmevan.core.database.team

import io.reactivex.functions.Function

import me.galmevan.core.network.model.response.InvitedUser

internal object InvitedUserListIdentity : Function<List<InvitedUser>, List<InvitedUser>> {
  override fun apply(it: List<InvitedUser>): List<InvitedUser> = it
}
