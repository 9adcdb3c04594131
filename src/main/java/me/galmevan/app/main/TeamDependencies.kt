/*
 * Holds a ChatSocketManager and a MessageRepository filled by field injection, and reading either
 * before injection throws.
 */
package me.galmevan.app.main

import javax.inject.Inject
import me.galmevan.core.database.repository.message.MessageRepository
import app.message.processor.ChatSocketManager

class TeamDependencies {

    @Inject
    lateinit var webSocketConnection: ChatSocketManager
    @Inject
    lateinit var messageRepository: MessageRepository

}
