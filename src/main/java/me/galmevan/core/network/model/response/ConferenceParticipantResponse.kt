/*
 * A UserResponse extended with an optional conference state string.
 */
package me.galmevan.core.network.model.response

data class ConferenceParticipantResponse(
    var state: String? = null
) : UserResponse()
