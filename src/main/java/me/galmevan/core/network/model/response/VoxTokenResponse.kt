/*
 * Wraps one token string, read from key "token", null if absent.
 */
package me.galmevan.core.network.model.response

data class VoxTokenResponse(var token: String? = null)
