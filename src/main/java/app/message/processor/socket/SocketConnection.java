/*
 * Wire format: one WebSocket per connect(), JSON text frames, each one object:
 *
 *   event frame    {"event": "<name>", "data": <value>}     both ways
 *   channel frame  {"channel": "<name>", "data": <value>}   server to client
 *
 * emit(name, json) sends an event frame with that JSON as data (text that is not a JSON object or
 * array goes as a string). An incoming event frame goes to the callbacks added with on(name), a
 * channel frame to the watcher of the channel; both get data as JSON text (a string as it is).
 * subscribe(c) sends {"event": "#subscribe", "data": "c"}, unsubscribing {"event": "#unsubscribe",
 * "data": "c"}; neither is answered, and subscriptions end with the connection.
 * What ChatSocketManager and AckManager carry in data (the clusterws models as Moshi writes them):
 *
 *   "request"  client  {"action": "authentication", "id": "<request id>", "token": "<AUTH_TOKEN>"}
 *                      {"action": "sync-messages", "id", "after": "<LAST_MESSAGE_ID>", "limit": 45,
 *                       "before": "", "peer": "", "type": "", "inc": false}
 *                      {"action": "get-chats", "id", "peer": "<thread id>", "type": "personal"|"group"|
 *                       "cast", "before" or "after": "<$id>" (the other ""), "limit", "inc"}
 *   "response" server  {"action" and "id" of the request, "type": "success"|"error", "code": n (error;
 *                       3 = removed from the team), "data": {"items": [<message>], "has_more", "before",
 *                       "after", "limit"} (sync-messages, get-chats; sync asks again while has_more)}
 *   "message"  client  <message>
 *   "ack"      client  <ack> with "type" "read" (SendReadReceiptJob) or "read-ok", "$id" the server ids
 *   channel "<USER_ID>"     {"ack": <ack>} or {"message": <message>}
 *   channel "<SESSION_ID>"  {"copy": {"ack": <ack>}} or {"copy": {"message": <message>}}: the same
 *                           user's own traffic from other sessions
 *
 *   <message>  {"id": "<local id>", "type": "personal"|"group"|"cast", "to": "<thread id>", "from",
 *               "attr": {"name", "mention", "v", "team_id", "app"}, "body": {"type": n, ...}, "head":
 *               {"type": 1 quote | 2 forward, "from", "attr", "body", "$id", "id"}}, from the server
 *               also "$id", "$sent_at" (ms), "$status", "$read_count", "$delivered_count"
 *   <ack>      {"type": "sent"|"delivered"|"read"|"read-ok"|"error", "id": [local ids], "$id": [server
 *               ids], "from": "<user id>", "message", "timestamp": <ms>}
 */
package app.message.processor.socket;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.enums.ReadyState;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The real-time transport of ChatSocketManager over a Java-WebSocket client (wire format above).
 * Each connect() after a close opens a new WebSocket on the same object.
 */
public class SocketConnection {

    private static final String KEY_EVENT = "event";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_DATA = "data";
    /**
     * These control events carry the channel name as a plain JSON string in data; frame() puts the
     * name in directly instead of passing it through jsonValue.
     */
    private static final String EVENT_SUBSCRIBE = "#subscribe";
    private static final String EVENT_UNSUBSCRIBE = "#unsubscribe";
    /**
     * The delay is fixed with no backoff, so every unexpected close waits the same 3 seconds
     * before reopen() runs.
     */
    private static final long RECONNECT_DELAY_SECONDS = 3;

    /**
     * One daemon thread is shared by every SocketConnection, so scheduled reopens run one at a
     * time and never keep the process alive. reopen() then calls connect() on that thread.
     */
    private static final ScheduledExecutorService RECONNECTS =
            Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, "socket-reconnect");
                thread.setDaemon(true);
                return thread;
            });

    private final String url;
    /**
     * Keyed by event name. Each list is a CopyOnWriteArrayList, so dispatch can iterate over it
     * while on() adds callbacks.
     */
    private final Map<String, List<SocketMessageCallback>> callbacks = new ConcurrentHashMap<>();
    /**
     * Cleared on every close and shrunk by unsubscribe. dispatch drops a channel frame whose name
     * has no entry here.
     */
    private final ConcurrentMap<String, SocketSubscription> channels = new ConcurrentHashMap<>();

    /**
     * These three fields are volatile because the WebSocket's own threads read them without taking
     * this object's lock.
     */
    private volatile SocketEventListener listener;
    private volatile boolean reconnect;
    /**
     * Only the Client stored here may report events. The identity checks in Client and closed()
     * ignore callbacks from an older Client.
     */
    private volatile Client client;
    /**
     * Guarded by this object's lock. It is non-null only while a reopen waits, and disconnect()
     * uses that to tell that no live socket is left to close.
     */
    private ScheduledFuture<?> pendingReconnect;

    // Set by disconnect(): the close that follows is reported with this code and reason.
    private boolean closeRequested;
    private int requestedCode;
    private String requestedReason;

    /**
     * url is the ws:// or wss:// address; an http:// or https:// one is taken as the ws:// or
     * wss:// address of the same place. Nothing is opened before connect().
     */
    public SocketConnection(String url) {
        this.url = url;
    }

    public void setListener(SocketEventListener listener) {
        this.listener = listener;
    }

    /**
     * With reconnect on, a connection that drops without disconnect() having been called (any
     * close code but 1000) is opened again after 3 seconds, on this object, instead of being
     * reported to onDisconnected; the listener then gets onOpen again. Turning it off cancels a
     * pending reopen.
     */
    public synchronized void setReconnect(boolean reconnect) {
        this.reconnect = reconnect;
        if (!reconnect) {
            cancelPendingReconnect();
        }
    }

    /**
     * NOT_YET_CONNECTED before connect() and during the handshake, then OPEN, CLOSING, CLOSED.
     */
    public ReadyState getState() {
        // Read into a local once, so a concurrent connect() that swaps the client cannot slip in
        // between the null check and the call.
        Client current = client;
        return current == null ? ReadyState.NOT_YET_CONNECTED : current.getReadyState();
    }

    /**
     * The subscribed channels by name. This is the live map: clearing it drops the frames of every
     * channel without telling the server.
     */
    public Map<String, SocketSubscription> getChannels() {
        return channels;
    }

    /**
     * Adds a callback for the server's events of this name; callbacks stay for the life of this
     * object and are called in the order they were added.
     */
    public void on(String event, SocketMessageCallback callback) {
        // Double-checked creation: the unlocked get is the fast path. The locked second get stops
        // two threads from each putting a fresh list, where one thread's callback would be lost.
        List<SocketMessageCallback> list = callbacks.get(event);
        if (list == null) {
            synchronized (callbacks) {
                list = callbacks.get(event);
                if (list == null) {
                    list = new CopyOnWriteArrayList<>();
                    callbacks.put(event, list);
                }
            }
        }
        list.add(callback);
    }

    /**
     * Opens the WebSocket unless one is open or opening. Returns at once; the listener hears
     * onOpen, or onError and onDisconnected(-1, ..) when it cannot be opened. Throws
     * IllegalArgumentException for an address that is not a URI.
     */
    public synchronized void connect() {
        // Cancelled first, so an earlier scheduled reopen cannot start a second socket after this
        // one.
        cancelPendingReconnect();
        Client current = client;
        // A CLOSING or CLOSED client falls through and is replaced. NOT_YET_CONNECTED or OPEN
        // means a socket is already open or on its way.
        if (current != null && (current.getReadyState() == ReadyState.NOT_YET_CONNECTED
                || current.getReadyState() == ReadyState.OPEN)) {
            return;
        }
        // Reset so that a disconnect() from the last session neither changes how this session's
        // close is reported nor blocks its reconnect.
        closeRequested = false;
        Client next = new Client(toWebSocketUri(url));
        // Stored before connect() starts, so the new Client's first callbacks already pass the
        // client == this checks.
        client = next;
        next.connect();
    }

    /**
     * Closes the connection with this code and reason; the listener then hears onDisconnected with
     * the same code and reason, even when the connection ends some other way first.
     */
    public void disconnect(int code, String reason) {
        Client current;
        boolean waiting;
        synchronized (this) {
            // Read before cancelling. A waiting reopen means the last socket has already closed,
            // so there is nothing to close and the listener is told here directly.
            waiting = pendingReconnect != null;
            cancelPendingReconnect();
            closeRequested = true;
            requestedCode = code;
            requestedReason = reason;
            current = client;
        }
        // The close runs outside the lock. Because closeRequested is set, closed() later reports
        // requestedCode and requestedReason instead of the socket's own code and reason.
        if (current != null && !waiting) {
            current.close(code, reason);
        } else {
            SocketEventListener currentListener = listener;
            if (currentListener != null) {
                currentListener.onDisconnected(code, reason);
            }
        }
    }

    /**
     * Sends an event frame. Throws WebsocketNotConnectedException when the connection is not open.
     */
    public void emit(String event, String data) {
        // jsonValue decides the shape of data. For example, "{\"a\":1}" goes as an object, while
        // "hello" or "42" go as strings, since a JSON number is neither an object nor an array.
        send(frame(KEY_EVENT, event, jsonValue(data)));
    }

    /**
     * Subscribes to a channel and returns its subscription, replacing an earlier one of the same
     * name. Throws WebsocketNotConnectedException when the connection is not open.
     */
    public SocketSubscription subscribe(String channelName) {
        // Put in the map before the subscribe frame is sent, so a channel frame that arrives right
        // after it finds its subscription.
        SocketSubscription subscription = new SocketSubscription(this, channelName);
        channels.put(channelName, subscription);
        try {
            send(frame(KEY_EVENT, EVENT_SUBSCRIBE, channelName));
        } catch (RuntimeException e) {
            // The two-argument remove drops only this subscription and leaves alone one that
            // another call put under the same name meanwhile.
            channels.remove(channelName, subscription);
            throw e;
        }
        return subscription;
    }

    void unsubscribe(SocketSubscription subscription) {
        // Removed locally first, so frames for this channel stop at once even when the server is
        // never told.
        channels.remove(subscription.getChannelName(), subscription);
        Client current = client;
        if (current != null && current.getReadyState() == ReadyState.OPEN) {
            try {
                current.send(frame(KEY_EVENT, EVENT_UNSUBSCRIBE, subscription.getChannelName()));
            } catch (WebsocketNotConnectedException e) {
                // Closed meanwhile; the server ends the subscription with the connection.
            }
        }
    }

    /**
     * With no Client at all, this throws the same exception the library throws for a closed
     * socket, so callers handle one type.
     */
    private void send(String text) {
        Client current = client;
        if (current == null) {
            throw new WebsocketNotConnectedException();
        }
        current.send(text);
    }

    private void dispatch(String text) {
        try {
            JSONObject frame = new JSONObject(text);
            // data is turned back into text before routing: an object or array as its JSON text, a
            // string as it is, and a missing or null data as the text null.
            String data = dataText(frame.opt(KEY_DATA));
            if (frame.has(KEY_CHANNEL)) {
                // A frame with a channel key goes only to that channel's subscription and never to
                // event callbacks, even when it also has an event key.
                SocketSubscription subscription = channels.get(frame.getString(KEY_CHANNEL));
                if (subscription != null) {
                    subscription.deliver(data);
                }
            } else {
                List<SocketMessageCallback> list = callbacks.get(frame.optString(KEY_EVENT));
                if (list != null) {
                    for (SocketMessageCallback callback : list) {
                        // Each callback is guarded on its own, so one that throws does not stop
                        // the others for the same frame.
                        try {
                            callback.call(data);
                        } catch (RuntimeException e) {
                            reportError(e);
                        }
                    }
                }
            }
        } catch (JSONException | RuntimeException e) {
            reportError(e);
        }
    }

    private void closed(Client closedClient, int code, String reason) {
        final int reportedCode;
        final String reportedReason;
        synchronized (this) {
            // A close from a replaced Client is ignored, so it can neither clear the new session's
            // channels nor schedule a second reopen.
            if (closedClient != client) {
                return;
            }
            // The caller must subscribe again after the next onOpen, because the server ends
            // subscriptions with the connection.
            channels.clear();
            // For example, an abnormal close 1006 with reconnect on and no disconnect() schedules
            // reopen() 3 seconds later, and the listener hears nothing. A close with 1000 is
            // reported instead.
            if (!closeRequested && reconnect && code != CloseFrame.NORMAL) {
                cancelPendingReconnect();
                pendingReconnect = RECONNECTS.schedule(this::reopen, RECONNECT_DELAY_SECONDS, TimeUnit.SECONDS);
                return;
            }
            reportedCode = closeRequested ? requestedCode : code;
            reportedReason = closeRequested ? requestedReason : reason;
        }
        // The listener is called outside the lock, so it may call back into connect() or
        // disconnect().
        SocketEventListener currentListener = listener;
        if (currentListener != null) {
            currentListener.onDisconnected(reportedCode, reportedReason);
        }
    }

    private void reopen() {
        synchronized (this) {
            // Cleared under the lock, so once this runs disconnect() no longer sees a waiting
            // reopen and closes the new socket normally.
            pendingReconnect = null;
            // A disconnect() or setReconnect(false) that arrived during the wait wins over the
            // scheduled reopen.
            if (!reconnect || closeRequested) {
                return;
            }
        }
        try {
            // On the reconnect thread there is no caller to receive a throw, so an error from
            // connect() goes to the listener instead.
            connect();
        } catch (RuntimeException e) {
            reportError(e);
        }
    }

    /**
     * Every caller holds this object's lock. cancel(false) lets a reopen() that is already running
     * finish, and reopen() then checks the flags itself.
     */
    private void cancelPendingReconnect() {
        if (pendingReconnect != null) {
            pendingReconnect.cancel(false);
            pendingReconnect = null;
        }
    }

    private void reportError(Exception e) {
        SocketEventListener currentListener = listener;
        if (currentListener != null) {
            currentListener.onError(e);
        }
    }

    private static URI toWebSocketUri(String address) {
        URI uri = URI.create(address);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme)) {
            return URI.create("ws" + address.substring(scheme.length()));
        }
        if ("https".equalsIgnoreCase(scheme)) {
            return URI.create("wss" + address.substring(scheme.length()));
        }
        return uri;
    }

    private static String frame(String kind, String name, Object data) {
        try {
            JSONObject frame = new JSONObject();
            frame.put(kind, name);
            frame.put(KEY_DATA, data);
            return frame.toString();
        } catch (JSONException e) {
            // JSONException is a checked exception; it is rethrown unchecked so emit and subscribe
            // need no throws clause.
            throw new IllegalArgumentException(e);
        }
    }

    // A JSON object or array text goes into the frame as JSON, anything else as a string.
    private static Object jsonValue(String text) {
        // A null data goes out as JSON null, not as the string null.
        if (text == null) {
            return JSONObject.NULL;
        }
        try {
            Object value = new JSONTokener(text).nextValue();
            if (value instanceof JSONObject || value instanceof JSONArray) {
                return value;
            }
        } catch (JSONException e) {
            // Not JSON: sent as a string.
        }
        return text;
    }

    private static String dataText(Object value) {
        if (value == null || value == JSONObject.NULL) {
            // JSON null and an absent data both arrive as the text null, so a callback cannot tell
            // them apart.
            return "null";
        }
        return value.toString();
    }

    /**
     * Each Client is one WebSocket, and connect() makes a new one every time instead of reusing a
     * closed one.
     */
    private final class Client extends WebSocketClient {

        Client(URI uri) {
            super(uri);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            SocketEventListener currentListener = SocketConnection.this.listener;
            // The identity check drops an open from a socket that has already been replaced.
            if (SocketConnection.this.client == this && currentListener != null) {
                currentListener.onOpen();
            }
        }

        @Override
        public void onMessage(String message) {
            if (SocketConnection.this.client == this) {
                dispatch(message);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            // There is no identity check here because closed() makes it under the lock, together
            // with the reconnect decision.
            closed(this, code, reason);
        }

        @Override
        public void onError(Exception ex) {
            if (SocketConnection.this.client == this) {
                reportError(ex);
            }
        }
    }
}
