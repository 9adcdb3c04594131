/*
 * Holds a message id read from JSON under "message_id"; constructing one also builds a
 * ChatWebClient.
 */
package me.galmevan.app.mvp.chat.webclient

import com.squareup.moshi.Json

class SocketAck private constructor() {

    init {
        ChatWebClient()
    }

    @Json(name = "message_id")
    private val messageId: String? = null

    companion object
}
