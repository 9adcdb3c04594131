/*
 * Replaces the personal cloud files and the chat media listing of the app's server (not available
 * here): FileAPI's users/me/files (list with sort and name filter, multipart upload of a file and
 * its thumbnail, delete), each user's files kept in memory beside the Store, and ChatAPI's
 * users/me/chats/{peer}/media (the chat's media or document messages from the Store).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/** users/me/files, for BackendServer.dispatch. */
final class FilesRoutes {

    /** Per store: user id to that user's files (FileResponse JSON) by id. */
    private static final Map<Store, Map<String, Map<String, JsonObject>>> FILES = new WeakHashMap<>();

    private FilesRoutes() {
    }

    static JsonElement handle(Store store, SocketHub socket, BackendServer.Call c) {
        if (c.is("GET", "users", "me", "chats", "*", "media")) {
            return media(store, Store.str(store.sessionOf(c.authorization), "user_id"), c);
        }
        if (c.path.length < 3 || !"users".equals(c.path[0]) || !"me".equals(c.path[1]) || !"files".equals(c.path[2])) {
            return null;
        }
        String me = Store.str(store.sessionOf(c.authorization), "user_id");
        Map<String, JsonObject> files = FILES.computeIfAbsent(store, s -> new LinkedHashMap<>())
                .computeIfAbsent(me, u -> new LinkedHashMap<>());
        if (c.is("GET", "users", "me", "files")) {
            return list(files, c);
        }
        if (c.is("POST", "users", "me", "files")) {
            Multipart.Part file = c.form().parts.get("file");
            if (file == null || file.fileName == null) {
                throw new Store.Failure(422, 422, "file is required");
            }
            JsonObject entry = new JsonObject();
            String id = store.newId();
            entry.addProperty("id", id);
            String name = file.fileName;
            int dot = name.lastIndexOf('.');
            String extension = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
            String mime = file.contentType == null ? "application/octet-stream" : file.contentType;
            entry.addProperty("type", mime.startsWith("image/") ? "image" : mime.startsWith("video/") ? "video"
                    : mime.startsWith("audio/") ? "audio" : "document");
            entry.addProperty("mimetype", mime);
            entry.addProperty("size", file.bytes.length / 1024.0);
            entry.addProperty("original_name", name);
            entry.addProperty("extension", extension);
            entry.addProperty("original_url", keep(store, id, file));
            Multipart.Part thumbnail = c.form().parts.get("thumbnail");
            if (thumbnail != null && thumbnail.fileName != null && thumbnail.bytes.length > 0) {
                entry.addProperty("thumbnail_url", keep(store, id + "-thumb", thumbnail));
            }
            entry.addProperty("created_time", System.currentTimeMillis());
            files.put(id, entry);
            JsonObject reply = entry.deepCopy();
            reply.addProperty("status", 200);
            reply.addProperty("success", true);
            return reply;
        }
        if (c.is("DELETE", "users", "me", "files", "*")) {
            if (files.remove(c.path[3]) == null) {
                throw new Store.Failure(404, 404, "file not found");
            }
            return Store.ok("file deleted");
        }
        return null;
    }

    /** The files whose name starts with original_name or has a word starting with it, sorted by sort. */
    private static JsonObject list(Map<String, JsonObject> files, BackendServer.Call c) {
        String search = c.query.getOrDefault("original_name", "").toLowerCase(Locale.ROOT);
        String sort = c.query.getOrDefault("sort", "created_time");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject file : files.values()) {
            String name = Store.str(file, "original_name").toLowerCase(Locale.ROOT);
            if (name.startsWith(search) || name.contains(" " + search)) {
                found.add(file);
            }
        }
        Comparator<JsonObject> order = "size".equals(sort) || "created_time".equals(sort)
                ? Comparator.comparingDouble(file -> file.get(sort).getAsDouble())
                : Comparator.comparing(file -> String.valueOf(Store.str(file, sort)));
        found.sort(order.reversed());
        int limit = c.query.containsKey("limit") ? Integer.parseInt(c.query.get("limit")) : 20;
        JsonArray data = new JsonArray();
        for (JsonObject file : found.subList(0, Math.min(limit, found.size()))) {
            data.add(file.deepCopy());
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        JsonObject metadata = new JsonObject();
        metadata.addProperty("limit", limit);
        metadata.addProperty("has_more", found.size() > limit);
        reply.add("metadata", metadata);
        return reply;
    }

    /**
     * A chat's media (body type 5 image, 6 video) or, for type=document, its files (body type 8):
     * the messages before the server id "before", newest first unless asc, at most limit.
     */
    private static JsonObject media(Store store, String me, BackendServer.Call c) {
        String peer = c.path[3];
        boolean documents = "document".equals(c.query.get("type")) || "file".equals(c.query.get("type"));
        String before = c.query.getOrDefault("before", "");
        int limit = c.query.containsKey("limit") ? Integer.parseInt(c.query.get("limit")) : 50;
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject message : store.messages) {
            JsonObject body = message.has("body") && message.get("body").isJsonObject() ? message.getAsJsonObject("body") : null;
            String type = Store.str(body, "type");
            boolean wanted = documents ? "8".equals(type) : "5".equals(type) || "6".equals(type);
            if (wanted && store.visibleTo(message, me) && peer.equals(Store.threadOf(message, me))
                    && (before.isEmpty() || before.compareTo(Store.str(message, "$id")) > 0)) {
                found.add(message);
            }
        }
        if (!"true".equals(c.query.get("asc"))) {
            java.util.Collections.reverse(found);
        }
        JsonArray data = new JsonArray();
        for (JsonObject message : found.subList(0, Math.min(limit, found.size()))) {
            data.add(message.deepCopy());
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    /** Keeps the bytes under uploads/ and returns their URL. */
    private static String keep(Store store, String id, Multipart.Part part) {
        String name = id + "-" + part.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        store.uploads.put(name, new Store.Upload(part.contentType, part.bytes));
        return BackendServer.baseUrl() + "uploads/" + name;
    }
}
