/*
 * Receives the injected socket manager, which ScreenReceiver reads after injecting it.
 */
package me.galmevan.app.service.receiver

import app.message.processor.ChatSocketManager
import javax.inject.Inject

class WebSocketHolder {
    @Inject
    lateinit var webSocketConnection: ChatSocketManager
}
