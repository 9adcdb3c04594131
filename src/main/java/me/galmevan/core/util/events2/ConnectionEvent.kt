package me.galmevan.core.util.events2

import app.message.processor.ConnectionState

/**
 * Carries a change of the socket connection state.
 */
class ConnectionEvent(val state: ConnectionState)
