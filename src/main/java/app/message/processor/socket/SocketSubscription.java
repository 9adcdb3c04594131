/*
 * Ties one channel name to its connection and to at most one listener: the connection hands each
 * frame of the channel to deliver, which passes it on with the channel name, and unsubscribe asks
 * the connection to drop this object.
 */
package app.message.processor.socket;

/**
 * One channel subscribed on a SocketConnection. The frames the server sends on the channel go to
 * the listener given to watch; none are kept for a listener that comes later.
 */
public final class SocketSubscription {

    /**
     * Receives the frames of a channel; data is the frame's "data" value as JSON text.
     */
    public interface SubscriptionListener {
        void onMessage(String channelName, Object data);
    }

    private final SocketConnection connection;
    private final String channelName;
    /**
     * Volatile so a listener set by watch on one thread is seen by deliver on another.
     */
    private volatile SubscriptionListener listener;

    SocketSubscription(SocketConnection connection, String channelName) {
        this.connection = connection;
        this.channelName = channelName;
    }

    /**
     * Sets the listener for this channel's frames, replacing the previous one.
     */
    public void watch(SubscriptionListener listener) {
        this.listener = listener;
    }

    /**
     * Stops this channel on its connection. Frames of the channel that still arrive are dropped.
     */
    public void unsubscribe() {
        connection.unsubscribe(this);
    }

    String getChannelName() {
        return channelName;
    }

    void deliver(String data) {
        // Read once into a local, so the null check and the call use the same listener even if
        // watch swaps it in between.
        SubscriptionListener current = listener;
        if (current != null) {
            current.onMessage(channelName, data);
        }
    }
}
