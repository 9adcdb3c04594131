/*
 * Declares the socket session's phases as a plain enum with no data, listed in connect order and
 * then in close order. WAS_CONNECTED sits between the two groups because it is posted in place of
 * a fresh connect sequence.
 */
package app.message.processor

/**
 * States of the socket session, set by ChatSocketManager and posted on the EventBus as they
 * change. CONNECTING while the handshake runs, CONNECTED once the socket is open, AUTHENTICATED
 * after the token is accepted and SUBSCRIBED once the user and session channels are watched (the
 * fully connected state). WAS_CONNECTED is posted when a connect finds the session already
 * subscribed. DISCONNECTING is set by disconnect(), DISCONNECTED once the socket has closed, and
 * CLOSE_CONNECTION is posted when a close asked for by the app has finished.
 */
enum class ConnectionState {
    CONNECTING,
    CONNECTED,
    AUTHENTICATED,
    SUBSCRIBED,
    WAS_CONNECTED,
    DISCONNECTING,
    DISCONNECTED,
    CLOSE_CONNECTION
}
