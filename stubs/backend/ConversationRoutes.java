/*
 * The conversation endpoints of the server replacement (the app's server is not available here):
 * message readers, message search (chats/filter),
 * a chat's shared media, per-chat announcements and the self-destruct timers, on the messages
 * that the socket side stores. Hooked into BackendServer.dispatch.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class ConversationRoutes {

    private ConversationRoutes() {
    }

    static JsonElement handle(Store store, SocketHub socket, BackendServer.Call c) {
        if (c.is("GET", "users", "me", "messages", "*", "readers")) {
            String me = me(store, c);
            JsonObject message = store.message(c.path[3]);
            if (message == null || !store.visibleTo(message, me)) {
                throw new Store.Failure(404, 404, "message not found");
            }
            List<JsonObject> readers = new ArrayList<>();
            Set<String> readBy = store.readBy.get(c.path[3]);
            if (readBy != null) {
                for (String reader : readBy) {
                    JsonObject receipt = new JsonObject();
                    receipt.addProperty("user_id", reader);
                    receipt.addProperty("name", store.users.containsKey(reader) ? Store.str(store.users.get(reader), "name") : null);
                    receipt.addProperty("timestamp", store.readAt.getOrDefault(c.path[3] + "/" + reader, 0L));
                    readers.add(receipt);
                }
            }
            return data(readers);
        }
        if (c.is("GET", "users", "me", "chats", "filter")) {
            String me = me(store, c);
            String text = c.query.getOrDefault("text", "").toLowerCase(Locale.ROOT);
            String peer = c.query.getOrDefault("peer", "");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject message : store.messages) {
                JsonObject body = message.has("body") && message.get("body").isJsonObject() ? message.getAsJsonObject("body") : null;
                String words = Store.str(body, "text");
                String thread = Store.threadOf(message, me);
                if (text.isEmpty() || words == null || !words.toLowerCase(Locale.ROOT).contains(text)
                        || !store.visibleTo(message, me) || (!peer.isEmpty() && !peer.equals(thread))) {
                    continue;
                }
                JsonObject hit = new JsonObject();
                hit.addProperty("peer", thread);
                hit.add("message", message.deepCopy());
                found.add(hit);
            }
            return data(found);
        }
        if (c.is("GET", "users", "me", "chats", "*", "announcements")) {
            List<JsonObject> pinned = announcements(store, me(store, c), c.path[3]);
            int limit = c.query.containsKey("limit") ? Integer.parseInt(c.query.get("limit")) : pinned.size();
            List<JsonObject> newestFirst = new ArrayList<>();
            for (int i = pinned.size() - 1; i >= 0 && newestFirst.size() < limit; i--) {
                newestFirst.add(pinned.get(i).deepCopy());
            }
            return data(newestFirst);
        }
        if (c.is("POST", "users", "me", "chats", "*", "announcements")) {
            String me = me(store, c);
            JsonObject announcement = c.json().deepCopy();
            announcement.addProperty("id", store.newId());
            announcement.addProperty("announcer_user_id", me);
            announcement.addProperty("announcer_name", Store.str(store.user(me), "name"));
            announcement.addProperty("created_time", System.currentTimeMillis());
            announcements(store, me, c.path[3]).add(announcement);
            JsonObject reply = Store.ok("announced");
            reply.add("announcement", announcement.deepCopy());
            return reply;
        }
        if (c.is("DELETE", "users", "me", "chats", "*", "announcements", "*")) {
            if (!announcements(store, me(store, c), c.path[3]).removeIf(a -> c.path[5].equals(Store.str(a, "id")))) {
                throw new Store.Failure(404, 404, "announcement not found");
            }
            return Store.ok("announcement removed");
        }
        return null;
    }

    /** The announcements pinned in the personal chat of two users (both see the same list), oldest first. */
    private static List<JsonObject> announcements(Store store, String me, String peer) {
        String chat = me.compareTo(peer) < 0 ? me + "|" + peer : peer + "|" + me;
        return PINNED.computeIfAbsent(store, k -> new java.util.HashMap<>()).computeIfAbsent(chat, k -> new ArrayList<>());
    }

    /** Per server (store): the personal chats' announcements by the pair of users. */
    private static final java.util.Map<Store, java.util.Map<String, List<JsonObject>>> PINNED =
            java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

    private static JsonObject data(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.add("data", array);
        return reply;
    }

    private static String me(Store store, BackendServer.Call c) {
        return Store.str(store.sessionOf(c.authorization), "user_id");
    }

    private static String teamOf(Store store, BackendServer.Call c) {
        return store.userTeam.get(me(store, c));
    }
}
