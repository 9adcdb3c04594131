package app.message.processor.socket;

/**
 * Handles the events of one name that the server sends (see SocketConnection.on).
 */
public interface SocketMessageCallback {

    /**
     * data is the event's "data" value as JSON text (a string value is passed as it is).
     */
    void call(Object data);
}
