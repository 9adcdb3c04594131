/*
 * The task endpoints (me/galmevan/core/network/api/TaskAPI): a user's tasks (those they assigned
 * and those assigned to them), one task, creating and editing a task (multipart: fields, repeated
 * assignees[] and checklists[] parts, attachment files), completing, removing, and checking a
 * checklist item.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class TaskRoutes {

    /** What the app reads as "no due date" (the task list, details and form). */
    private static final long NO_DUE_DATE = 9999999999999L;
    /** Per store: task id -> the task as the app reads it (TaskResponse) and its assignee ids. */
    private static final Map<Store, Map<String, JsonObject>> TASKS = new HashMap<>();
    private static final Map<Store, Map<String, Set<String>>> ASSIGNEES = new HashMap<>();

    private TaskRoutes() {
    }

    static JsonElement handle(Store store, SocketHub socket, BackendServer.Call c) {
        if (c.path.length < 3 || !c.path[0].equals("users") || !c.path[1].equals("me") || !c.path[2].equals("tasks")) {
            return null;
        }
        Map<String, JsonObject> tasks = TASKS.computeIfAbsent(store, s -> new LinkedHashMap<>());
        Map<String, Set<String>> assignees = ASSIGNEES.computeIfAbsent(store, s -> new HashMap<>());
        String me = Store.str(store.sessionOf(c.authorization), "user_id");
        if (c.is("GET", "users", "me", "tasks")) {
            boolean completed = Boolean.parseBoolean(c.query.get("is_completed"));
            String assigned = c.query.get("assigned");
            String title = c.query.getOrDefault("title", "").toLowerCase(Locale.ROOT);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject task : tasks.values()) {
                boolean byMe = me.equals(Store.str(task, "assigner_user_id"));
                boolean toMe = assignees.get(Store.str(task, "id")).contains(me);
                if ((!byMe && !toMe) || task.get("is_completed").getAsBoolean() != completed
                        || ("by_me".equals(assigned) && !byMe) || ("to_me".equals(assigned) && !toMe)
                        || !Store.str(task, "title").toLowerCase(Locale.ROOT).contains(title)) {
                    continue;
                }
                found.add(entry(store, task, me, assignees));
            }
            String sort = c.query.getOrDefault("sort", "created_time");
            found.sort((a, b) -> Long.compare(a.getAsJsonObject("task").get(sort.equals("due_date") ? "due_date" : "created_time").getAsLong(),
                    b.getAsJsonObject("task").get(sort.equals("due_date") ? "due_date" : "created_time").getAsLong()));
            return BoardRoutes.page(found, c);
        }
        if (c.is("POST", "users", "me", "tasks")) {
            String title = c.field("title");
            if (title == null || title.trim().isEmpty()) {
                throw new Store.Failure(422, 422, "title is required");
            }
            JsonObject task = new JsonObject();
            String id = store.newId();
            task.addProperty("id", id);
            task.addProperty("is_completed", false);
            task.addProperty("priority", 0);
            task.addProperty("due_date", NO_DUE_DATE);
            task.addProperty("assigner_user_id", me);
            task.addProperty("assigner_name", Store.str(store.user(me), "name"));
            task.add("assigner", store.user(me).deepCopy());
            task.addProperty("created_time", System.currentTimeMillis());
            task.add("checklists", new JsonArray());
            task.add("attachments", new JsonArray());
            tasks.put(id, task);
            assignees.put(id, new LinkedHashSet<>());
            update(store, c, task, assignees.get(id));
            JsonObject reply = Store.ok("task created");
            reply.add("task", view(store, task, assignees.get(id)));
            return reply;
        }
        if (c.path.length < 4) {
            return null;
        }
        JsonObject task = tasks.get(c.path[3]);
        if (task == null) {
            throw new Store.Failure(404, 404, "task not found");
        }
        Set<String> people = assignees.get(c.path[3]);
        boolean assigner = me.equals(Store.str(task, "assigner_user_id"));
        if (!assigner && !people.contains(me)) {
            throw new Store.Failure(403, 403, "not your task");
        }
        if (c.is("GET", "users", "me", "tasks", "*")) {
            return entry(store, task, me, assignees);
        }
        if (c.is("PUT", "users", "me", "tasks", "*")) {
            boolean form = c.contentType != null && c.contentType.startsWith("multipart/");
            if (!assigner && (form ? c.form().parts.keySet() : c.json().keySet()).stream().anyMatch(name -> !name.equals("is_completed"))) {
                throw new Store.Failure(403, 403, "only the assigner can edit the task");
            }
            update(store, c, task, people);
            JsonObject reply = Store.ok("task updated");
            reply.add("task", view(store, task, people));
            return reply;
        }
        if (c.is("DELETE", "users", "me", "tasks", "*")) {
            if (!assigner) {
                throw new Store.Failure(403, 403, "only the assigner can remove the task");
            }
            tasks.remove(c.path[3]);
            assignees.remove(c.path[3]);
            JsonObject reply = Store.ok("task removed");
            reply.addProperty("removed_task_id", c.path[3]);
            return reply;
        }
        if (c.is("PUT", "users", "me", "tasks", "*", "checklists", "*")) {
            for (JsonElement element : task.getAsJsonArray("checklists")) {
                JsonObject item = element.getAsJsonObject();
                if (c.path[5].equals(Store.str(item, "id"))) {
                    item.addProperty("is_checked", Boolean.parseBoolean(c.field("is_checked")));
                    task.addProperty("last_modified", System.currentTimeMillis());
                    JsonObject reply = Store.ok("checklist updated");
                    reply.add("checklist", item.deepCopy());
                    return reply;
                }
            }
            throw new Store.Failure(404, 404, "checklist not found");
        }
        return null;
    }

    /** Applies the fields, assignees, checklists and attachments of a create or edit form. */
    private static void update(Store store, BackendServer.Call c, JsonObject task, Set<String> people) {
        for (String name : new String[]{"title", "desc"}) {
            if (c.field(name) != null) {
                task.addProperty(name, c.field(name));
            }
        }
        for (String name : new String[]{"priority", "due_date"}) {
            if (c.field(name) != null && !c.field(name).isEmpty()) {
                long value = Long.parseLong(c.field(name));
                // The form sends 0 for a task without a due date.
                task.addProperty(name, name.equals("due_date") && value == 0 ? NO_DUE_DATE : value);
            }
        }
        if (c.field("is_completed") != null) {
            task.addProperty("is_completed", Boolean.parseBoolean(c.field("is_completed")));
        }
        String team = store.userTeam.get(Store.str(task, "assigner_user_id"));
        for (String id : texts(c, "assignees[]")) {
            if (team.equals(store.userTeam.get(id))) {
                people.add(id);
            }
        }
        people.removeAll(texts(c, "deleted_assignees_user_ids[]"));
        JsonArray checklists = task.getAsJsonArray("checklists");
        List<String> deleted = texts(c, "deleted_checklists_ids[]");
        List<String> updatedIds = texts(c, "updated_checklists_ids[]");
        List<String> updatedTexts = texts(c, "updated_checklists_texts[]");
        JsonArray kept = new JsonArray();
        for (JsonElement element : checklists) {
            JsonObject item = element.getAsJsonObject();
            String id = Store.str(item, "id");
            if (deleted.contains(id)) {
                continue;
            }
            int at = updatedIds.indexOf(id);
            if (at >= 0 && at < updatedTexts.size()) {
                item.addProperty("text", updatedTexts.get(at));
            }
            kept.add(item);
        }
        for (String text : texts(c, "checklists[]")) {
            JsonObject item = new JsonObject();
            item.addProperty("id", store.newId());
            item.addProperty("text", text);
            item.addProperty("is_checked", false);
            kept.add(item);
        }
        task.add("checklists", kept);
        JsonArray attachments = new JsonArray();
        List<String> removed = texts(c, "deleted_attachments_ids[]");
        for (JsonElement element : task.getAsJsonArray("attachments")) {
            if (!removed.contains(Store.str(element.getAsJsonObject(), "id"))) {
                attachments.add(element);
            }
        }
        for (Map.Entry<String, Multipart.Part> part : c.form().all) {
            if (part.getKey().equals("attachments") && part.getValue().fileName != null) {
                String id = store.newId();
                String name = id + "-" + part.getValue().fileName.replaceAll("[^A-Za-z0-9._-]", "_");
                store.uploads.put(name, new Store.Upload(part.getValue().contentType, part.getValue().bytes));
                JsonObject file = new JsonObject();
                file.addProperty("id", id);
                file.addProperty("original_name", part.getValue().fileName);
                file.addProperty("mimetype", part.getValue().contentType);
                file.addProperty("size", part.getValue().bytes.length);
                file.addProperty("original_url", BackendServer.baseUrl() + "uploads/" + name);
                file.addProperty("created_time", System.currentTimeMillis());
                attachments.add(file);
            }
        }
        task.add("attachments", attachments);
        task.addProperty("last_modified", System.currentTimeMillis());
    }

    /** The texts of repeated parts named name, or of the JSON array named name without its []. */
    private static List<String> texts(BackendServer.Call c, String name) {
        if (c.contentType != null && c.contentType.startsWith("multipart/")) {
            return c.form().texts(name);
        }
        List<String> values = new ArrayList<>();
        JsonElement array = c.json().get(name.replace("[]", ""));
        if (array != null && array.isJsonArray()) {
            for (JsonElement element : array.getAsJsonArray()) {
                values.add(element.getAsString());
            }
        }
        return values;
    }

    /** The task with its counts and assignees filled in. */
    private static JsonObject view(Store store, JsonObject task, Set<String> people) {
        JsonObject view = task.deepCopy();
        JsonArray users = new JsonArray();
        for (String id : people) {
            if (store.users.containsKey(id)) {
                users.add(store.users.get(id).deepCopy());
            }
        }
        view.add("assignees", users);
        view.addProperty("assignees_count", users.size());
        int checked = 0;
        for (JsonElement item : task.getAsJsonArray("checklists")) {
            checked += item.getAsJsonObject().get("is_checked").getAsBoolean() ? 1 : 0;
        }
        view.addProperty("checklists_count", task.getAsJsonArray("checklists").size());
        view.addProperty("checklists_checked_count", checked);
        long size = 0;
        for (JsonElement file : task.getAsJsonArray("attachments")) {
            size += file.getAsJsonObject().get("size").getAsLong();
        }
        view.addProperty("attachments_count", task.getAsJsonArray("attachments").size());
        view.addProperty("attachments_size", size);
        return view;
    }

    /** A GetTaskResponse: the task and whether the caller assigned it or is assigned to it. */
    private static JsonObject entry(Store store, JsonObject task, String me, Map<String, Set<String>> assignees) {
        Set<String> people = assignees.get(Store.str(task, "id"));
        JsonObject entry = new JsonObject();
        entry.add("task", view(store, task, people));
        entry.addProperty("is_assigner", me.equals(Store.str(task, "assigner_user_id")));
        entry.addProperty("is_assignee", people.contains(me));
        return entry;
    }
}
