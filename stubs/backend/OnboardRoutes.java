package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Endpoints of start, onboarding and settings that BackendServer.dispatch does not answer: the
 * team's installed apps, which the first sync after a login fetches. Apps are installed from the
 * team's web console, which nothing here replaces, so every team has none.
 */
final class OnboardRoutes {

    private OnboardRoutes() {
    }

    static JsonElement handle(Store store, SocketHub socket, BackendServer.Call c) {
        if (c.is("GET", "teams", "*", "apps")) {
            String me = Store.str(store.sessionOf(c.authorization), "user_id");
            if (!store.team(c.path[1]).get("id").getAsString().equals(store.userTeam.get(me))) {
                throw new Store.Failure(403, 403, "not a member of this team");
            }
            JsonObject reply = Store.ok(null);
            reply.add("data", new JsonArray());
            return reply;
        }
        return null;
    }
}
