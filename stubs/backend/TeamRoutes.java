/*
 * Part of the server replacement (see BackendServer): the team endpoints that BackendServer itself
 * does not answer: invitations by e-mail (invite, list, cancel) and the team's apps (TeamAPI).
 * An invitation ends when the invited address joins the team. Apps are installed by a team admin
 * (POST teams/{id}/apps, as an admin console would) and listed to every member.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

final class TeamRoutes {

    /** Error code of an address that is not one (the invite screen marks it "Invalid email address."). */
    static final int INVALID_EMAIL = 113;
    /** Error code of an address already invited or already in the team. */
    static final int ALREADY_INVITED = 114;

    /** Per store: team id -> invited addresses; team id -> apps. */
    private static final class State {
        final Map<String, Set<String>> invited = new LinkedHashMap<>();
        final Map<String, List<JsonObject>> apps = new LinkedHashMap<>();
    }

    private static final Map<Store, State> STATES = new WeakHashMap<>();

    private TeamRoutes() {
    }

    static JsonElement handle(Store store, SocketHub socket, BackendServer.Call c) {
        if (c.path.length < 3 || !c.path[0].equals("teams")) {
            return null;
        }
        State state;
        synchronized (STATES) {
            state = STATES.computeIfAbsent(store, s -> new State());
        }
        if (c.is("POST", "teams", "*", "invited-users")) {
            String teamId = team(store, c);
            Set<String> invited = invitations(store, state, teamId);
            List<String> emails = new ArrayList<>();
            JsonElement given = c.json().get("emails");
            if (given != null && given.isJsonArray()) {
                for (JsonElement email : given.getAsJsonArray()) {
                    emails.add(email.getAsString().trim());
                }
            }
            if (emails.isEmpty()) {
                throw new Store.Failure(422, 422, "emails is required");
            }
            // Every refused address goes back in the error's data with its code (the invite screen
            // marks each row by it).
            JsonArray refused = new JsonArray();
            for (String email : emails) {
                int code = !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? INVALID_EMAIL
                        : invited.contains(email.toLowerCase(Locale.ROOT)) || store.userByEmail(teamId, email) != null
                        ? ALREADY_INVITED : 0;
                if (code != 0) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("email", email);
                    entry.addProperty("code", code);
                    refused.add(entry);
                }
            }
            if (refused.size() > 0) {
                int code = refused.get(0).getAsJsonObject().get("code").getAsInt();
                throw new Store.Failure(code == INVALID_EMAIL ? 422 : 409, code, "some addresses are refused").with("data", refused);
            }
            JsonArray done = new JsonArray();
            for (String email : emails) {
                invited.add(email.toLowerCase(Locale.ROOT));
                JsonObject entry = new JsonObject();
                entry.addProperty("email", email.toLowerCase(Locale.ROOT));
                done.add(entry);
            }
            JsonObject reply = Store.ok("invitations sent");
            reply.add("invited_users", done);
            return reply;
        }
        if (c.is("GET", "teams", "*", "invited-users")) {
            JsonArray data = new JsonArray();
            for (String email : invitations(store, state, team(store, c))) {
                JsonObject invitedUser = new JsonObject();
                invitedUser.addProperty("email", email);
                JsonObject entry = new JsonObject();
                entry.add("invited_user", invitedUser);
                data.add(entry);
            }
            JsonObject reply = new JsonObject();
            reply.add("data", data);
            return reply;
        }
        if (c.is("DELETE", "teams", "*", "invited-users")) {
            Set<String> invited = invitations(store, state, team(store, c));
            JsonArray cancelled = new JsonArray();
            for (String email : c.query.getOrDefault("email", "").split(",")) {
                if (invited.remove(email.trim().toLowerCase(Locale.ROOT))) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("email", email.trim().toLowerCase(Locale.ROOT));
                    cancelled.add(entry);
                }
            }
            if (cancelled.size() == 0) {
                throw new Store.Failure(404, 404, "no such invitation");
            }
            JsonObject reply = Store.ok("invitation cancelled");
            reply.add("invited_users", cancelled);
            return reply;
        }
        if (c.is("GET", "teams", "*", "apps")) {
            JsonObject reply = new JsonObject();
            JsonArray data = new JsonArray();
            for (JsonObject app : state.apps.getOrDefault(team(store, c), new ArrayList<>())) {
                data.add(app.deepCopy());
            }
            reply.add("data", data);
            return reply;
        }
        if (c.is("POST", "teams", "*", "apps")) {
            String teamId = team(store, c);
            if (!"admin".equals(Store.str(me(store, c), "role"))) {
                throw new Store.Failure(403, 403, "only a team admin can install apps");
            }
            String name = c.field("name");
            if (name == null || name.trim().isEmpty()) {
                throw new Store.Failure(422, 422, "name is required");
            }
            JsonObject app = new JsonObject();
            // App ids start with "_app_": the app tells apps from people by it. A built-in app
            // (attendance: "_app_attendance_") is installed under its own id.
            String appId = c.field("app_id");
            app.addProperty("app_id", appId != null && appId.startsWith("_app_") ? appId : "_app_" + store.newId());
            app.addProperty("name", name);
            app.addProperty("desc", c.field("desc") == null ? "" : c.field("desc"));
            app.addProperty("configuration_url", "");
            app.addProperty("is_configurable", false);
            app.addProperty("last_modified", System.currentTimeMillis());
            state.apps.computeIfAbsent(teamId, k -> new ArrayList<>()).add(app);
            JsonObject reply = Store.ok("app installed");
            reply.add("app", app.deepCopy());
            return reply;
        }
        return null;
    }

    private static JsonObject me(Store store, BackendServer.Call c) {
        return store.user(Store.str(store.sessionOf(c.authorization), "user_id"));
    }

    /** The id of the team in the path (id or code), which must be the caller's. */
    private static String team(Store store, BackendServer.Call c) {
        String teamId = store.team(c.path[1]).get("id").getAsString();
        if (!teamId.equals(store.userTeam.get(me(store, c).get("user_id").getAsString()))) {
            throw new Store.Failure(403, 403, "not a member of this team");
        }
        return teamId;
    }

    /** The team's open invitations: an address that has joined the team is no longer invited. */
    private static Set<String> invitations(Store store, State state, String teamId) {
        Set<String> invited = state.invited.computeIfAbsent(teamId, k -> new LinkedHashSet<>());
        invited.removeIf(email -> store.userByEmail(teamId, email) != null);
        return invited;
    }
}
