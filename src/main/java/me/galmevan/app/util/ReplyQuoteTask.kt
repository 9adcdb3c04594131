/*
 * Saves a message from the repository's executor. It first copies the replied-to message, if there
 * is one, into a new MessageQuote that is stored and attached to the message. A failed quote save
 * is only printed, and the message is still saved without a quote.
 */
package me.galmevan.app.util

import java.sql.SQLException
import me.galmevan.core.database.model.ConversationThread
import me.galmevan.core.database.model.Message
import me.galmevan.core.database.model.MessageQuote
import me.galmevan.core.database.repository.message.MessageRepository

internal class ReplyQuoteTask(
    private val message: Message,
    private val repository: MessageRepository,
    private val thread: ConversationThread
) : Runnable {

    override fun run() {
        message.replyMessage?.let {
            val quote = MessageQuote()
            quote.fromUser = it.fromUser!!
            quote.id = it.id
            quote.serverId = it.serverID
            quote.mediaThumb = it.mediaThumb
            // Quote text by type: 3 or 4 gives the contact name, 2 the location name, 8 the media
            // name, anything else the plain text. For example, replying to a type-2 message quotes
            // its locationName.
            when (it.messageType) {
                3, 4 -> {
                    quote.message = it.contactName!!
                }

                2 -> {
                    quote.message = it.locationName!!
                }

                8 -> {
                    quote.message = it.mediaName!!
                }
                else -> {
                    quote.message = it.message
                }
            }
            quote.messageType = it.messageType
            try {
                repository.saveQuote(quote)
                message.messageQuote = quote
            } catch (e: SQLException) {
                e.printStackTrace()
            }
        }
        // Runs whether or not a reply exists, so every message is saved and notified.
        repository.saveMessageAndNotify(thread, message, "", null, true)
    }
}
