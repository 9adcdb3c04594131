/*
 * Part of the server replacement (see BackendServer): the cast endpoints that BackendServer itself
 * does not answer (CastAPI): subscribers (list, make admin), subscribe and unsubscribe, delete and
 * update, the share link (get, revoke, read and join by link) and announcements; and the event
 * that tells subscribers of a new cast. A cast's admins are its creator and those made admin; its
 * subscribers are BackendServer's castSubscribers.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

final class CastRoutes {

    /** Per store: cast id -> admins made by PATCH; cast id -> link id; cast id -> announcements. */
    private static final class State {
        final Map<String, Set<String>> admins = new HashMap<>();
        final Map<String, String> links = new HashMap<>();
        final Map<String, List<JsonObject>> announcements = new HashMap<>();
    }

    private static final Map<Store, State> STATES = new WeakHashMap<>();

    private CastRoutes() {
    }

    static JsonElement handle(Store store, SocketHub socket, BackendServer.Call c) {
        State state;
        synchronized (STATES) {
            state = STATES.computeIfAbsent(store, s -> new State());
        }
        if (c.is("GET", "join", "casts", "*") || c.is("POST", "c", "*")) {
            String me = me(store, c);
            String id = byLink(store, state, c.path[c.path.length - 1]);
            if (!store.userTeam.get(me).equals(Store.str(store.casts.get(id), "team"))) {
                throw new Store.Failure(403, 403, "the cast is in another team");
            }
            if (c.method.equals("POST")) {
                store.castSubscribers.get(id).add(me);
            }
            JsonObject reply = Store.ok(null);
            reply.add("cast", castJson(store, id));
            return reply;
        }
        if (c.path.length < 4 || !c.path[0].equals("teams") || !c.path[2].equals("casts")) {
            return null;
        }
        String me = me(store, c);
        if (c.is("GET", "teams", "*", "casts", "*", "subscribers")) {
            String id = cast(store, c);
            String wanted = c.query.getOrDefault("affiliation", "");
            String search = c.query.getOrDefault("search", "").toLowerCase(Locale.ROOT);
            List<JsonObject> found = new ArrayList<>();
            for (String userId : store.castSubscribers.get(id)) {
                JsonObject user = store.users.get(userId);
                String affiliation = affiliation(store, state, id, userId);
                if (user == null || (!wanted.isEmpty() && !wanted.equals(affiliation))
                        || !Store.str(user, "name").toLowerCase(Locale.ROOT).contains(search)) {
                    continue;
                }
                JsonObject subscription = new JsonObject();
                subscription.addProperty("affiliation", affiliation);
                JsonObject entry = new JsonObject();
                entry.add("user", user.deepCopy());
                entry.add("subscription", subscription);
                entry.addProperty("affiliation", affiliation);
                entry.addProperty("is_me", userId.equals(me));
                found.add(entry);
            }
            int limit = number(c.query.get("limit"), 20);
            int from = Math.min(found.size(), (Math.max(1, number(c.query.get("page"), 1)) - 1) * limit);
            JsonArray data = new JsonArray();
            for (JsonObject entry : found.subList(from, Math.min(found.size(), from + limit))) {
                data.add(entry);
            }
            JsonObject reply = new JsonObject();
            reply.add("data", data);
            return reply;
        }
        if (c.is("PATCH", "teams", "*", "casts", "*", "subscribers")) {
            String id = cast(store, c);
            requireAdmin(store, state, id, me);
            String affiliation = Store.str(c.json(), "affiliation");
            JsonElement userIds = c.json().get("user_ids");
            if (affiliation == null || userIds == null || !userIds.isJsonArray()) {
                throw new Store.Failure(422, 422, "user_ids and affiliation are required");
            }
            Set<String> told = new LinkedHashSet<>(store.castSubscribers.get(id));
            JsonArray changed = new JsonArray();
            for (JsonElement element : userIds.getAsJsonArray()) {
                String userId = element.getAsString();
                if (!store.castSubscribers.get(id).contains(userId)) {
                    throw new Store.Failure(404, 404, "not a subscriber: " + userId);
                }
                Set<String> admins = state.admins.computeIfAbsent(id, k -> new LinkedHashSet<>());
                if ("admin".equals(affiliation)) {
                    admins.add(userId);
                } else if ("subscriber".equals(affiliation)) {
                    admins.remove(userId);
                } else {
                    admins.remove(userId);
                    store.castSubscribers.get(id).remove(userId);
                }
                JsonObject user = new JsonObject();
                user.addProperty("user_id", userId);
                user.addProperty("name", Store.str(store.user(userId), "name"));
                changed.add(user);
            }
            if ("admin".equals(affiliation) || !"subscriber".equals(affiliation)) {
                // 604: made admin; 605: taken out of the cast.
                JsonObject body = event("admin".equals(affiliation) ? 604 : 605);
                body.add("subscribers", changed);
                socket.tellEvent(me, castEvent(store, id, me, body), told);
            }
            return Store.ok("affiliation updated");
        }
        if (c.is("POST", "teams", "*", "casts", "*", "subscribe")) {
            String id = cast(store, c);
            store.castSubscribers.get(id).add(me);
            JsonObject reply = Store.ok("subscribed");
            reply.add("cast", castJson(store, id));
            return reply;
        }
        if (c.is("DELETE", "teams", "*", "casts", "*", "subscribe")) {
            String id = cast(store, c);
            if (me.equals(Store.str(store.casts.get(id), "creator_user_id"))) {
                throw new Store.Failure(403, 403, "the creator of a cast cannot unsubscribe");
            }
            if (!store.castSubscribers.get(id).remove(me)) {
                throw new Store.Failure(404, 404, "not subscribed");
            }
            state.admins.getOrDefault(id, new LinkedHashSet<>()).remove(me);
            return Store.ok("unsubscribed");
        }
        if (c.is("DELETE", "teams", "*", "casts", "*")) {
            String id = cast(store, c);
            requireAdmin(store, state, id, me);
            JsonObject deleted = castEvent(store, id, me, event(606));
            Set<String> told = new LinkedHashSet<>(store.castSubscribers.get(id));
            store.casts.remove(id);
            store.castSubscribers.remove(id);
            state.admins.remove(id);
            state.links.remove(id);
            state.announcements.remove(id);
            socket.tellEvent(me, deleted, told);
            return Store.ok("cast deleted");
        }
        if (c.is("PUT", "teams", "*", "casts", "*")) {
            String id = cast(store, c);
            requireAdmin(store, state, id, me);
            JsonObject cast = store.casts.get(id);
            for (String name : new String[]{"name", "desc"}) {
                String value = c.field(name);
                if (value != null) {
                    cast.addProperty(name, value);
                }
            }
            cast.addProperty("last_modified", System.currentTimeMillis());
            JsonObject body = event(603);
            body.addProperty("cast_name", Store.str(cast, "name"));
            body.addProperty("cast_desc", Store.str(cast, "desc"));
            socket.tellEvent(me, castEvent(store, id, me, body), new LinkedHashSet<>(store.castSubscribers.get(id)));
            return Store.ok("cast updated");
        }
        if (c.is("GET", "teams", "*", "casts", "*", "link")) {
            String id = cast(store, c);
            String link = state.links.computeIfAbsent(id, k -> store.newToken().substring(0, 10));
            JsonObject reply = Store.ok(null);
            reply.addProperty("link", BackendServer.LINK_HOST + "c/" + link);
            return reply;
        }
        if (c.is("DELETE", "teams", "*", "casts", "*", "link")) {
            String id = cast(store, c);
            requireAdmin(store, state, id, me);
            state.links.remove(id);
            return Store.ok("link revoked");
        }
        if (c.is("POST", "teams", "*", "casts", "*", "announcements")) {
            String id = cast(store, c);
            requireAdmin(store, state, id, me);
            JsonObject request = c.json();
            JsonObject announcement = new JsonObject();
            announcement.addProperty("id", store.newId());
            announcement.addProperty("type", request.has("type") ? request.get("type").getAsInt() : 0);
            announcement.addProperty("text", Store.str(request, "text"));
            announcement.addProperty("thumbnail", Store.str(request, "thumbnail"));
            announcement.addProperty("message_id", Store.str(request, "message_id"));
            announcement.addProperty("message_$id", Store.str(request, "message_$id"));
            announcement.addProperty("announcer_user_id", me);
            announcement.addProperty("announcer_name", Store.str(store.user(me), "name"));
            announcement.addProperty("created_time", System.currentTimeMillis());
            state.announcements.computeIfAbsent(id, k -> new ArrayList<>()).add(0, announcement);
            JsonObject reply = Store.ok("announcement created");
            reply.add("announcement", announcement.deepCopy());
            return reply;
        }
        if (c.is("GET", "teams", "*", "casts", "*", "announcements")) {
            String id = cast(store, c);
            List<JsonObject> all = state.announcements.getOrDefault(id, new ArrayList<>());
            JsonArray data = new JsonArray();
            for (JsonObject announcement : all.subList(0, Math.min(all.size(), number(c.query.get("limit"), 20)))) {
                data.add(announcement.deepCopy());
            }
            JsonObject reply = new JsonObject();
            reply.add("data", data);
            return reply;
        }
        if (c.is("DELETE", "teams", "*", "casts", "*", "announcements", "*")) {
            String id = cast(store, c);
            requireAdmin(store, state, id, me);
            if (!state.announcements.getOrDefault(id, new ArrayList<>())
                    .removeIf(a -> c.path[5].equals(Store.str(a, "id")))) {
                throw new Store.Failure(404, 404, "announcement not found");
            }
            return Store.ok("announcement deleted");
        }
        return null;
    }

    private static String me(Store store, BackendServer.Call c) {
        return Store.str(store.sessionOf(c.authorization), "user_id");
    }

    /** The cast in the path (teams/{team}/casts/{id}), in the caller's team. */
    private static String cast(Store store, BackendServer.Call c) {
        String teamId = store.team(c.path[1]).get("id").getAsString();
        if (!teamId.equals(store.userTeam.get(me(store, c)))) {
            throw new Store.Failure(403, 403, "not a member of this team");
        }
        String id = c.path[3];
        if (!store.casts.containsKey(id) || !teamId.equals(Store.str(store.casts.get(id), "team"))) {
            throw new Store.Failure(404, 404, "cast not found");
        }
        return id;
    }

    private static String byLink(Store store, State state, String link) {
        for (Map.Entry<String, String> entry : state.links.entrySet()) {
            if (entry.getValue().equals(link) && store.casts.containsKey(entry.getKey())) {
                return entry.getKey();
            }
        }
        throw new Store.Failure(404, 404, "no cast with this link");
    }

    /** "admin" (the creator, or made admin), "subscriber" or "none". */
    private static String affiliation(Store store, State state, String castId, String userId) {
        if (userId.equals(Store.str(store.casts.get(castId), "creator_user_id"))
                || state.admins.getOrDefault(castId, new LinkedHashSet<>()).contains(userId)) {
            return "admin";
        }
        return store.castSubscribers.get(castId).contains(userId) ? "subscriber" : "none";
    }

    private static void requireAdmin(Store store, State state, String castId, String userId) {
        if (!"admin".equals(affiliation(store, state, castId, userId))) {
            throw new Store.Failure(403, 403, "only a cast admin can do this");
        }
    }

    private static JsonObject castJson(Store store, String id) {
        JsonObject cast = store.casts.get(id).deepCopy();
        cast.addProperty("subscribers_count", store.castSubscribers.get(id).size());
        return cast;
    }

    /** Tells every subscriber, the creator included, of a new cast (601), kept in the cast's history. */
    static void tellCreated(Store store, SocketHub socket, String id) {
        JsonObject cast = store.casts.get(id);
        String creator = Store.str(cast, "creator_user_id");
        JsonObject body = event(601);
        body.addProperty("admin_user_id", creator);
        body.addProperty("admin_name", Store.str(cast, "creator_name"));
        body.addProperty("cast_name", Store.str(cast, "name"));
        body.addProperty("cast_desc", Store.str(cast, "desc"));
        body.addProperty("plan", Store.str(cast, "plan"));
        body.addProperty("subscribers_count", store.castSubscribers.get(id).size());
        JsonArray subscribers = new JsonArray();
        for (String userId : store.castSubscribers.get(id)) {
            JsonObject user = new JsonObject();
            user.addProperty("user_id", userId);
            user.addProperty("name", Store.str(store.user(userId), "name"));
            subscribers.add(user);
        }
        body.add("subscribers", subscribers);
        socket.tellEvent(creator, castEvent(store, id, creator, body), new LinkedHashSet<>(store.castSubscribers.get(id)));
    }

    /** The body of a cast event (MessageProcessor's cast events 601-606). */
    private static JsonObject event(int type) {
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.addProperty("timestamp", System.currentTimeMillis());
        return body;
    }

    /** A cast message carrying an event body, from a user to the cast. */
    private static JsonObject castEvent(Store store, String castId, String from, JsonObject body) {
        body.addProperty("cast_id", castId);
        JsonObject attr = new JsonObject();
        attr.addProperty("name", Store.str(store.user(from), "name"));
        attr.addProperty("team_id", Store.str(store.casts.get(castId), "team"));
        JsonObject message = new JsonObject();
        message.addProperty("type", "cast");
        message.addProperty("id", store.newId());
        message.addProperty("to", castId);
        message.add("attr", attr);
        message.add("body", body);
        return message;
    }

    private static int number(String value, int fallback) {
        try {
            return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
