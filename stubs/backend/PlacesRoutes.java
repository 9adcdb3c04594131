/*
 * The place search of the server replacement (GET gateway/venues, LocationAPI), which the app's
 * server answers from a places provider that isn't available here. Its venues are a small fixed
 * table (data, not answers): the search keeps those whose name holds the query and gives them
 * nearest first from the asker's lat/long. Hooked into BackendServer.dispatch.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class PlacesRoutes {

    /** Name, latitude, longitude, address. */
    private static final Object[][] VENUES = {
            {"Central Station", -6.1754, 106.8272, "Jl. Stasiun 1"},
            {"City Library", -6.1862, 106.8441, "Jl. Pustaka 12"},
            {"Harbour Market", -6.1214, 106.7741, "Jl. Pelabuhan 3"},
            {"Hillside Coffee", -6.9175, 107.6191, "Jl. Bukit 7"},
            {"Riverside Park", -7.2575, 112.7521, "Jl. Sungai 20"},
    };

    private PlacesRoutes() {
    }

    static JsonElement handle(Store store, SocketHub socket, BackendServer.Call c) {
        if (!c.is("GET", "gateway", "venues")) {
            return null;
        }
        store.sessionOf(c.authorization);
        double lat = Double.parseDouble(c.query.getOrDefault("lat", "0"));
        double lng = Double.parseDouble(c.query.getOrDefault("long", "0"));
        String query = c.query.getOrDefault("query", "").toLowerCase(Locale.ROOT);
        List<Object[]> found = new ArrayList<>();
        for (Object[] venue : VENUES) {
            if (((String) venue[0]).toLowerCase(Locale.ROOT).contains(query)) {
                found.add(venue);
            }
        }
        found.sort(Comparator.comparingDouble(v -> Math.hypot((double) v[1] - lat, (double) v[2] - lng)));
        JsonArray data = new JsonArray();
        for (Object[] venue : found) {
            JsonObject location = new JsonObject();
            location.addProperty("latitude", (double) venue[1]);
            location.addProperty("longitude", (double) venue[2]);
            JsonArray address = new JsonArray();
            address.add((String) venue[3]);
            location.add("address", address);
            JsonObject place = new JsonObject();
            place.addProperty("name", (String) venue[0]);
            place.add("location", location);
            data.add(place);
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }
}
