/*
 * The board endpoints that BackendServer does not answer itself (me/galmevan/core/network/api/BoardAPI):
 * members and non-members, adding, removing, admins and silencing, the senders mode, the
 * invitation link and joining by it, announcements, editing a board and the self-destruct timer.
 * Board admins have the affiliation "owner", as the app reads it.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class BoardRoutes {

    private static final Map<Store, Map<String, String>> LINKS = new HashMap<>();       // board -> link id
    private static final Map<Store, Map<String, Set<String>>> SILENCED = new HashMap<>(); // board -> users
    private static final Map<Store, Map<String, Map<String, JsonObject>>> ANNOUNCEMENTS = new HashMap<>();

    private BoardRoutes() {
    }

    static JsonElement handle(Store store, SocketHub socket, BackendServer.Call c) {
        Map<String, String> links = LINKS.computeIfAbsent(store, s -> new HashMap<>());
        if (c.is("GET", "join", "boards", "*") || c.is("POST", "join", "boards", "*")) {
            String me = me(store, c);
            String board = null;
            for (Map.Entry<String, String> link : links.entrySet()) {
                if (link.getValue().equals(c.path[2])) {
                    board = link.getKey();
                }
            }
            if (board == null || !store.boards.containsKey(board)) {
                throw new Store.Failure(404, 404, "no board has this link");
            }
            if (!store.boardTeam.get(board).equals(store.userTeam.get(me))) {
                throw new Store.Failure(403, 403, "the board is in another team");
            }
            if (c.method.equals("POST")) {
                store.boardMembers.get(board).putIfAbsent(me, "member");
            }
            JsonObject reply = Store.ok(null);
            reply.add("board", store.boardJson(board));
            return reply;
        }
        if (c.path.length < 4 || !c.path[0].equals("teams") || !c.path[2].equals("boards")) {
            return null;
        }
        String teamId = store.team(c.path[1]).get("id").getAsString();
        String me = me(store, c);
        if (!teamId.equals(store.userTeam.get(me))) {
            throw new Store.Failure(403, 403, "not a member of this team");
        }
        String board = c.path[3];
        Map<String, String> members = store.boardMembers.get(board);
        if (members == null || !teamId.equals(store.boardTeam.get(board))) {
            throw new Store.Failure(404, 404, "board not found");
        }
        Set<String> silenced = SILENCED.computeIfAbsent(store, s -> new HashMap<>()).computeIfAbsent(board, b -> new HashSet<>());
        JsonObject json = c.contentType != null && c.contentType.contains("json") ? c.json() : new JsonObject();
        if (c.is("GET", "teams", "*", "boards", "*", "members")) {
            String search = c.query.getOrDefault("search", "").toLowerCase(Locale.ROOT);
            String affiliation = c.query.get("affiliation");
            String silent = c.query.get("silenced");
            List<JsonObject> found = new ArrayList<>();
            for (Map.Entry<String, String> member : members.entrySet()) {
                JsonObject user = store.users.get(member.getKey());
                if (user == null || !String.valueOf(Store.str(user, "name")).toLowerCase(Locale.ROOT).contains(search)
                        || (affiliation != null && !affiliation.equals(member.getValue()))
                        || (silent != null && Boolean.parseBoolean(silent) != silenced.contains(member.getKey()))) {
                    continue;
                }
                found.add(member(user, member.getValue(), silenced));
            }
            return page(found, c);
        }
        if (c.is("GET", "teams", "*", "boards", "*", "non-members")) {
            String search = c.query.getOrDefault("search", "").toLowerCase(Locale.ROOT);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject user : store.members(teamId)) {
                if (!members.containsKey(Store.str(user, "user_id"))
                        && String.valueOf(Store.str(user, "name")).toLowerCase(Locale.ROOT).contains(search)) {
                    found.add(member(user, null, silenced));
                }
            }
            return page(found, c);
        }
        if (c.is("POST", "teams", "*", "boards", "*", "members")) {
            List<JsonObject> added = new ArrayList<>();
            for (String id : strings(json, "user_ids")) {
                if (teamId.equals(store.userTeam.get(id))) {
                    members.putIfAbsent(id, "member");
                    added.add(member(store.user(id), members.get(id), silenced));
                }
            }
            return page(added, c);
        }
        if (c.is("PATCH", "teams", "*", "boards", "*", "members")) {
            requireOwner(members, me);
            boolean silent = json.has("silenced") && json.get("silenced").getAsBoolean();
            List<JsonObject> changed = new ArrayList<>();
            for (String id : strings(json, "user_ids")) {
                if (members.containsKey(id)) {
                    if (silent) {
                        silenced.add(id);
                    } else {
                        silenced.remove(id);
                    }
                    changed.add(member(store.user(id), members.get(id), silenced));
                }
            }
            return page(changed, c);
        }
        if (c.is("PUT", "teams", "*", "boards", "*", "members", "me")) {
            if (!members.containsKey(me)) {
                throw new Store.Failure(403, 403, "not a member of this board");
            }
            return Store.ok("membership updated");
        }
        if (c.is("PUT", "teams", "*", "boards", "*", "members", "*")) {
            requireOwner(members, me);
            String affiliation = Store.str(json, "affiliation");
            if (!members.containsKey(c.path[5]) || affiliation == null) {
                throw new Store.Failure(422, 422, "not a member of this board, or no affiliation");
            }
            members.put(c.path[5], affiliation);
            return Store.ok("member updated");
        }
        if (c.is("DELETE", "teams", "*", "boards", "*", "members", "*")) {
            requireOwner(members, me);
            if (members.remove(c.path[5]) == null) {
                throw new Store.Failure(404, 404, "not a member of this board");
            }
            return Store.ok("member removed");
        }
        if (c.is("PUT", "teams", "*", "boards", "*", "senders")) {
            requireOwner(members, me);
            String senders = Store.str(json, "affiliation");
            if (senders == null) {
                throw new Store.Failure(422, 422, "affiliation is required");
            }
            store.boards.get(board).addProperty("senders", senders);
            return Store.ok("senders updated");
        }
        if (c.is("PUT", "teams", "*", "boards", "*")) {
            requireOwner(members, me);
            JsonObject stored = store.boards.get(board);
            for (String name : new String[]{"name", "desc"}) {
                String value = c.field(name);
                if (value != null) {
                    stored.addProperty(name, value);
                }
            }
            if ("null".equals(c.field("display_picture"))) {
                stored.remove("display_picture");
            }
            return Store.ok("board updated");
        }
        if (c.is("GET", "teams", "*", "boards", "*", "link") || c.is("DELETE", "teams", "*", "boards", "*", "link")) {
            requireOwner(members, me);
            if (c.method.equals("DELETE")) {
                links.remove(board);
                return Store.ok("link revoked");
            }
            JsonObject reply = Store.ok(null);
            reply.addProperty("link", BackendServer.LINK_HOST + "b/" + links.computeIfAbsent(board, b -> store.newToken().substring(0, 12)));
            return reply;
        }
        Map<String, JsonObject> announcements = ANNOUNCEMENTS.computeIfAbsent(store, s -> new HashMap<>())
                .computeIfAbsent(board, b -> new LinkedHashMap<>());
        if (c.is("GET", "teams", "*", "boards", "*", "announcements")) {
            List<JsonObject> all = new ArrayList<>(announcements.values());
            java.util.Collections.reverse(all);
            return page(all, c);
        }
        if (c.is("POST", "teams", "*", "boards", "*", "announcements")) {
            if (!members.containsKey(me)) {
                throw new Store.Failure(403, 403, "not a member of this board");
            }
            JsonObject announcement = json.deepCopy();
            String id = store.newId();
            announcement.addProperty("id", id);
            announcement.addProperty("announcer_user_id", me);
            announcement.addProperty("announcer_name", Store.str(store.user(me), "name"));
            announcement.addProperty("created_time", System.currentTimeMillis());
            announcements.put(id, announcement);
            // The members' apps hear of it as a board event (207) over the socket.
            JsonObject event = new JsonObject();
            event.addProperty("type", 207);
            event.addProperty("announcement_id", id);
            event.addProperty("message_text", Store.str(announcement, "text"));
            event.addProperty("message_type", announcement.has("type") ? announcement.get("type").getAsInt() : 0);
            event.addProperty("message_id", Store.str(announcement, "message_id"));
            event.addProperty("message_$id", Store.str(announcement, "message_$id"));
            event.addProperty("announcer_user_id", me);
            event.addProperty("announcer_name", Store.str(announcement, "announcer_name"));
            event.addProperty("timestamp", announcement.get("created_time").getAsLong());
            JsonObject attr = new JsonObject();
            attr.addProperty("name", Store.str(store.user(me), "name"));
            attr.addProperty("team_id", teamId);
            JsonObject message = new JsonObject();
            message.addProperty("type", "group");
            message.addProperty("id", store.newId());
            message.addProperty("to", board);
            message.add("attr", attr);
            message.add("body", event);
            socket.tellEvent(me, message, new java.util.LinkedHashSet<>(members.keySet()));
            JsonObject reply = Store.ok(null);
            reply.add("announcement", announcement.deepCopy());
            return reply;
        }
        if (c.is("DELETE", "teams", "*", "boards", "*", "announcements", "*")) {
            if (announcements.remove(c.path[5]) == null) {
                throw new Store.Failure(404, 404, "announcement not found");
            }
            return Store.ok("announcement removed");
        }
        if (c.is("POST", "teams", "*", "boards", "*", "self-destruct-chats")) {
            requireOwner(members, me);
            store.boards.get(board).add("self_destruct", json.deepCopy());
            return Store.ok("timer set");
        }
        return null;
    }

    private static String me(Store store, BackendServer.Call c) {
        return Store.str(store.sessionOf(c.authorization), "user_id");
    }

    private static void requireOwner(Map<String, String> members, String me) {
        if (!"owner".equals(members.get(me))) {
            throw new Store.Failure(403, 403, "only a board admin can do this");
        }
    }

    private static JsonObject member(JsonObject user, String affiliation, Set<String> silenced) {
        JsonObject member = new JsonObject();
        member.add("user", user.deepCopy());
        if (affiliation != null) {
            member.addProperty("affiliation", affiliation);
        }
        member.addProperty("silenced", silenced.contains(Store.str(user, "user_id")));
        return member;
    }

    private static List<String> strings(JsonObject object, String name) {
        List<String> values = new ArrayList<>();
        if (object.has(name) && object.get(name).isJsonArray()) {
            for (JsonElement element : object.getAsJsonArray(name)) {
                values.add(element.getAsString());
            }
        }
        return values;
    }

    /** A ListDataResponse of one page (page from 1). */
    static JsonObject page(List<JsonObject> all, BackendServer.Call c) {
        int limit = number(c.query.get("limit"), 20);
        int page = Math.max(1, number(c.query.get("page"), 1));
        int from = Math.min(all.size(), (page - 1) * limit);
        int to = Math.min(all.size(), from + limit);
        JsonArray data = new JsonArray();
        for (JsonObject item : all.subList(from, to)) {
            data.add(item.deepCopy());
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        JsonObject metadata = new JsonObject();
        metadata.addProperty("page", page);
        metadata.addProperty("limit", limit);
        metadata.addProperty("has_more", to < all.size());
        reply.add("metadata", metadata);
        return reply;
    }

    static int number(String value, int fallback) {
        try {
            return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
