package app.message.processor.socket;

/**
 * Receives what happens to a SocketConnection: opened, failed, closed.
 */
public interface SocketEventListener {

    /**
     * The connection is open; nothing has been sent on it yet.
     */
    void onOpen();

    /**
     * A transport error, or a frame that could not be read or handled. When the error ends the
     * connection, onDisconnected follows.
     */
    void onError(Exception exception);

    /**
     * The connection is closed. code is the WebSocket close code (1000 normal, 1002 protocol
     * error, 1006 abnormal) or -1 when it never opened; after SocketConnection.disconnect the code
     * and reason given there are reported.
     */
    void onDisconnected(int code, String reason);
}
