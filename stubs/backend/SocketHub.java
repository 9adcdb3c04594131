/*
 * Replaces the real-time socket of the app's server (not available here): the wire format that
 * app/message/processor/socket/SocketConnection.java describes at its top (authentication with the
 * session token, sync-messages, get-chats, channel subscribe, messages with sent acks, read acks),
 * over Java-WebSocket's server, on the store that the REST side uses.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The socket server: one Client per connection. */
final class SocketHub extends WebSocketServer {

    /** What a connection has told the server: its session and its channels. */
    private static final class Client {
        volatile JsonObject session;
        final Set<String> channels = ConcurrentHashMap.newKeySet();
    }

    private final Store store;
    private final Map<WebSocket, Client> clients = new ConcurrentHashMap<>();

    SocketHub(Store store, InetSocketAddress address) {
        super(address);
        this.store = store;
        setReuseAddr(true);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        clients.put(conn, new Client());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        clients.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("[backend] socket error: " + ex);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onMessage(WebSocket conn, String text) {
        Client client = clients.get(conn);
        if (client == null) {
            return;
        }
        JsonObject frame;
        try {
            frame = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        String event = Store.str(frame, "event");
        JsonElement data = frame.get("data");
        if (data != null && data.isJsonPrimitive() && ("request".equals(event) || "message".equals(event) || "ack".equals(event))) {
            try {
                data = JsonParser.parseString(data.getAsString());
            } catch (RuntimeException e) {
                return;
            }
        }
        if (event == null || data == null) {
            return;
        }
        switch (event) {
            case "#subscribe":
                if (client.session != null) {
                    client.channels.add(data.getAsString());
                }
                break;
            case "#unsubscribe":
                client.channels.remove(data.getAsString());
                break;
            case "request":
                request(conn, client, data.getAsJsonObject());
                break;
            case "message":
                if (client.session != null) {
                    message(conn, client, data.getAsJsonObject());
                }
                break;
            case "ack":
                if (client.session != null) {
                    ack(conn, client, data.getAsJsonObject());
                }
                break;
            default:
                break;
        }
    }

    private void request(WebSocket conn, Client client, JsonObject request) {
        String action = Store.str(request, "action");
        JsonObject response = new JsonObject();
        response.addProperty("action", action);
        response.addProperty("id", Store.str(request, "id"));
        if ("authentication".equals(action)) {
            try {
                client.session = store.sessionOf(Store.str(request, "token"));
                String userId = Store.str(client.session, "user_id");
                synchronized (store) {
                    if (!store.users.containsKey(userId)) {
                        client.session = null;
                        response.addProperty("type", "error");
                        response.addProperty("code", 3);
                        send(conn, "response", response);
                        return;
                    }
                }
                response.addProperty("type", "success");
                JsonObject data = new JsonObject();
                data.addProperty("user_id", userId);
                data.addProperty("session_id", Store.str(client.session, "session_id"));
                response.add("data", data);
            } catch (Store.Failure failure) {
                response.addProperty("type", "error");
                response.addProperty("code", failure.code);
            }
        } else if (client.session == null) {
            response.addProperty("type", "error");
            response.addProperty("code", 401);
        } else if ("sync-messages".equals(action) || "get-chats".equals(action)) {
            response.addProperty("type", "success");
            response.add("data", page(Store.str(client.session, "user_id"), request, "get-chats".equals(action)));
        } else {
            response.addProperty("type", "error");
            response.addProperty("code", 400);
        }
        send(conn, "response", response);
    }

    /** One page of the user's messages: all threads (sync) or one thread (get-chats). */
    private JsonObject page(String userId, JsonObject request, boolean oneThread) {
        String peer = Store.str(request, "peer");
        String before = Store.str(request, "before");
        String after = Store.str(request, "after");
        int limit = request.has("limit") ? request.get("limit").getAsInt() : 45;
        if (limit <= 0) {
            limit = 45;
        }
        boolean inclusive = request.has("inc") && request.get("inc").getAsBoolean();
        List<JsonObject> thread = new ArrayList<>();
        synchronized (store) {
            for (JsonObject message : store.messages) {
                if (!store.visibleTo(message, userId)) {
                    continue;
                }
                if (oneThread && !(peer != null && peer.equals(Store.threadOf(message, userId)))) {
                    continue;
                }
                thread.add(message.deepCopy());
            }
        }
        int from = 0;
        int to = thread.size();
        if (after != null && !after.isEmpty()) {
            from = thread.size();
            for (int i = 0; i < thread.size(); i++) {
                if (after.compareTo(Store.str(thread.get(i), "$id")) < 0
                        || inclusive && after.equals(Store.str(thread.get(i), "$id"))) {
                    from = i;
                    break;
                }
            }
        } else if (before != null && !before.isEmpty()) {
            to = 0;
            for (int i = thread.size() - 1; i >= 0; i--) {
                if (before.compareTo(Store.str(thread.get(i), "$id")) > 0
                        || inclusive && before.equals(Store.str(thread.get(i), "$id"))) {
                    to = i + 1;
                    break;
                }
            }
        }
        boolean backwards = before != null && !before.isEmpty() && (after == null || after.isEmpty());
        int start = backwards ? Math.max(from, to - limit) : from;
        int end = backwards ? to : Math.min(to, from + limit);
        JsonArray items = new JsonArray();
        for (int i = start; i < end; i++) {
            items.add(thread.get(i));
        }
        JsonObject data = new JsonObject();
        data.add("items", items);
        data.addProperty("has_more", backwards ? start > from : end < to);
        data.addProperty("before", items.size() == 0 ? "" : Store.str(items.get(0).getAsJsonObject(), "$id"));
        data.addProperty("after", items.size() == 0 ? "" : Store.str(items.get(items.size() - 1).getAsJsonObject(), "$id"));
        data.addProperty("limit", limit);
        return data;
    }

    /** Stores a sent message, acks it to the sender and hands it to the recipients and the sender's other sessions. */
    private void message(WebSocket conn, Client client, JsonObject message) {
        String userId = Store.str(client.session, "user_id");
        JsonObject stored = store.storeMessage(message, userId);
        Set<String> recipients = store.recipients(stored);
        JsonObject wrapped = new JsonObject();
        wrapped.add("message", stored);
        int delivered = 0;
        for (String recipient : recipients) {
            delivered += publish(recipient, wrapped, null);
        }
        JsonObject copy = new JsonObject();
        copy.add("copy", wrapped);
        publishToOtherSessions(userId, Store.str(client.session, "session_id"), copy);

        JsonObject sent = ack("sent", stored, userId);
        JsonObject sentFrame = new JsonObject();
        sentFrame.add("ack", sent);
        sendChannel(conn, client, userId, sentFrame);
        if (delivered > 0) {
            synchronized (store) {
                // "$status" stays "sent": a synced message's status is one of the app's ack types
                // (sent, read-ok, error), any other leaves the sender's copy unsent, sent again.
                stored.addProperty("$delivered_count", recipients.size());
            }
            JsonObject deliveredFrame = new JsonObject();
            deliveredFrame.add("ack", ack("delivered", stored, userId));
            publish(userId, deliveredFrame, null);
        }
    }

    /** A read ack: marks the messages read and tells their senders; a read-ok goes to the reader's other sessions. */
    private void ack(WebSocket conn, Client client, JsonObject ack) {
        String userId = Store.str(client.session, "user_id");
        String type = Store.str(ack, "type");
        JsonArray serverIds = ack.has("$id") && ack.get("$id").isJsonArray() ? ack.getAsJsonArray("$id") : new JsonArray();
        if ("read".equals(type)) {
            Map<String, JsonObject> read = store.markRead(serverIds, userId);
            for (JsonObject message : read.values()) {
                JsonObject out = ack("read", message, userId);
                JsonObject frame = new JsonObject();
                frame.add("ack", out);
                publish(Store.str(message, "from"), frame, null);
            }
        }
        JsonObject forwarded = ack.deepCopy();
        forwarded.addProperty("from", userId);
        if (!forwarded.has("timestamp")) {
            forwarded.addProperty("timestamp", System.currentTimeMillis());
        }
        JsonObject inner = new JsonObject();
        inner.add("ack", forwarded);
        JsonObject copy = new JsonObject();
        copy.add("copy", inner);
        publishToOtherSessions(userId, Store.str(client.session, "session_id"), copy);
    }

    private static JsonObject ack(String type, JsonObject message, String from) {
        JsonObject ack = new JsonObject();
        ack.addProperty("type", type);
        JsonArray ids = new JsonArray();
        ids.add(message.has("id") ? message.get("id").getAsString() : "");
        JsonArray serverIds = new JsonArray();
        serverIds.add(Store.str(message, "$id"));
        ack.add("id", ids);
        ack.add("$id", serverIds);
        ack.addProperty("from", from);
        ack.addProperty("timestamp", System.currentTimeMillis());
        return ack;
    }

    /** Sends data on channel to every connection subscribed to it but skip; returns how many got it. */
    private int publish(String channel, JsonObject data, WebSocket skip) {
        int count = 0;
        for (Map.Entry<WebSocket, Client> entry : clients.entrySet()) {
            if (entry.getKey() != skip && entry.getValue().channels.contains(channel)) {
                sendChannel(entry.getKey(), entry.getValue(), channel, data);
                count++;
            }
        }
        return count;
    }

    private void publishToOtherSessions(String userId, String sessionId, JsonObject data) {
        for (Map.Entry<WebSocket, Client> entry : clients.entrySet()) {
            JsonObject session = entry.getValue().session;
            String otherSession = Store.str(session, "session_id");
            if (session != null && userId.equals(Store.str(session, "user_id")) && !otherSession.equals(sessionId)
                    && entry.getValue().channels.contains(otherSession)) {
                sendChannel(entry.getKey(), entry.getValue(), otherSession, data);
            }
        }
    }

    private static void sendChannel(WebSocket conn, Client client, String channel, JsonObject data) {
        JsonObject frame = new JsonObject();
        frame.addProperty("channel", channel);
        frame.add("data", data);
        if (conn.isOpen()) {
            conn.send(frame.toString());
        }
    }

    private static void send(WebSocket conn, String event, JsonObject data) {
        JsonObject frame = new JsonObject();
        frame.addProperty("event", event);
        frame.add("data", data);
        if (conn.isOpen()) {
            conn.send(frame.toString());
        }
    }

    // ---- events that REST calls tell of (area routes) ----

    /** Stores an event message from a user, as a sent message is stored, and hands it to the users given. */
    void tellEvent(String from, JsonObject message, Set<String> users) {
        JsonObject stored = store.storeMessage(message, from);
        JsonObject wrapped = new JsonObject();
        wrapped.add("message", stored);
        for (String user : users) {
            publish(user, wrapped, null);
        }
    }
}
