/*
 * Replaces the data store of the app's server (not available here): teams, users, sessions,
 * verification codes, boards, casts, messages and uploads, all in memory. One store serves the
 * REST side (BackendServer) and the socket side (SocketHub).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** The server's state. Every method is synchronized on the store. */
final class Store {

    /** A failed request: the HTTP status and the error code and message of the error model. */
    static final class Failure extends RuntimeException {
        final int status;
        final int code;
        /** Further fields of the error model (team_name, data). */
        final JsonObject extra = new JsonObject();

        Failure(int status, int code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }

        Failure with(String name, JsonElement value) {
            extra.add(name, value);
            return this;
        }
    }

    static final class Upload {
        final String contentType;
        final byte[] bytes;

        Upload(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private final SecureRandom random = new SecureRandom();

    final Map<String, JsonObject> teams = new LinkedHashMap<>();      // by id
    final Map<String, JsonObject> users = new LinkedHashMap<>();      // by user_id
    final Map<String, String> userTeam = new HashMap<>();             // user_id -> team id
    final Map<String, JsonObject> sessions = new LinkedHashMap<>();   // by access_token
    final Map<String, String> passwords = new HashMap<>();            // user_id -> password (new_code)
    private final Map<String, String> codes = new HashMap<>();        // email|type -> code
    private final Map<String, String> codeTeams = new HashMap<>();    // email|type -> team code asked for
    final Map<String, JsonObject> boards = new LinkedHashMap<>();     // by immutable_id
    final Map<String, String> boardTeam = new HashMap<>();
    final Map<String, Map<String, String>> boardMembers = new HashMap<>(); // board -> user -> affiliation
    final Map<String, JsonObject> casts = new LinkedHashMap<>();      // by id
    final Map<String, Set<String>> castSubscribers = new HashMap<>();
    final List<JsonObject> messages = new ArrayList<>();
    private final Map<String, Integer> messageIndex = new HashMap<>(); // $id -> index in messages
    final Map<String, Set<String>> readBy = new HashMap<>();          // $id -> readers
    final Map<String, Long> readAt = new HashMap<>();                 // $id + "/" + reader -> when read
    final Map<String, Upload> uploads = new HashMap<>();              // by stored name
    /** Builds below this one must upgrade (0: none must); the start sets it with -Dgalmevan.minimumBuild. */
    volatile int minimumBuild = Integer.getInteger("galmevan.minimumBuild", 0);
    volatile String latestVersion;

    /** A new id in the UUID form the app splits and matches, the current time first, so later ids sort after earlier ones. */
    synchronized String newId() {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        StringBuilder id = new StringBuilder(String.format("%08x", System.currentTimeMillis() / 1000));
        for (int i = 0; i < bytes.length; i++) {
            id.append(i % 2 == 0 && i < 8 ? "-" : "").append(String.format("%02x", bytes[i]));
        }
        return id.toString();
    }

    synchronized String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    // ---- verification codes ----

    /** Issues a new six-digit code for email and type and prints it (no mail here). */
    synchronized String issueCode(String email, String type, String teamCode) {
        if (email == null || email.trim().isEmpty()) {
            throw new Failure(422, 422, "email is required");
        }
        if ("join".equals(type)) {
            JsonObject team = teamByCode(teamCode);
            if (team == null) {
                throw new Failure(404, 404, "team " + teamCode + " not found");
            }
        } else if ("create".equals(type) && teamCode != null && !teamCode.isEmpty() && teamByCode(teamCode) != null) {
            throw new Failure(409, 409, "team " + teamCode + " already exists");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(key(email, type), code);
        codeTeams.put(key(email, type), teamCode);
        System.out.println("[backend] verification code for " + email + " (" + type + "): " + code);
        return code;
    }

    /** True when code is the last one issued to email for type (any type when type is null). */
    synchronized boolean codeMatches(String email, String type, String code) {
        if (email == null || code == null) {
            return false;
        }
        if (type != null && !type.isEmpty()) {
            return code.equals(codes.get(key(email, type)));
        }
        String prefix = email.trim().toLowerCase(Locale.ROOT) + "|";
        for (Map.Entry<String, String> entry : codes.entrySet()) {
            if (entry.getKey().startsWith(prefix) && code.equals(entry.getValue())) {
                return true;
            }
        }
        return false;
    }

    /** Checks the code and uses it up; throws the 401 failure the app maps when it is wrong. */
    synchronized void consumeCode(String email, String code) {
        if (!codeMatches(email, null, code)) {
            throw new Failure(401, 401, "invalid verification code");
        }
        String prefix = email.trim().toLowerCase(Locale.ROOT) + "|";
        codes.keySet().removeIf(k -> k.startsWith(prefix));
    }

    /** The name of the team that the code for email and type was asked for, or null. */
    synchronized String teamNameOfCode(String email, String type) {
        JsonObject team = email == null ? null : teamByCode(codeTeams.get(key(email, String.valueOf(type))));
        return team == null ? null : str(team, "name");
    }

    private static String key(String email, String type) {
        return email.trim().toLowerCase(Locale.ROOT) + "|" + type;
    }

    // ---- teams and users ----

    synchronized JsonObject teamByCode(String code) {
        if (code == null) {
            return null;
        }
        for (JsonObject team : teams.values()) {
            if (code.equalsIgnoreCase(team.get("team_id").getAsString())) {
                return team;
            }
        }
        return null;
    }

    /** The team by id or by team code. */
    synchronized JsonObject team(String idOrCode) {
        JsonObject team = idOrCode == null ? null : teams.get(idOrCode);
        if (team == null) {
            team = teamByCode(idOrCode);
        }
        if (team == null) {
            throw new Failure(404, 404, "team not found");
        }
        return team;
    }

    synchronized JsonObject createTeam(String name, String code) {
        if (code == null || code.isEmpty()) {
            throw new Failure(422, 422, "team_id is required");
        }
        if (teamByCode(code) != null) {
            throw new Failure(409, 409, "team " + code + " already exists");
        }
        JsonObject team = new JsonObject();
        team.addProperty("id", newId());
        team.addProperty("team_id", code);
        team.addProperty("name", name);
        team.addProperty("created_time", System.currentTimeMillis());
        team.addProperty("plan_name", "free");
        team.addProperty("plan_expires", 0L);
        teams.put(team.get("id").getAsString(), team);
        return team;
    }

    synchronized JsonObject userByEmail(String teamId, String email) {
        for (JsonObject user : users.values()) {
            if (teamId.equals(userTeam.get(user.get("user_id").getAsString()))
                    && email.equalsIgnoreCase(user.get("email").getAsString())) {
                return user;
            }
        }
        return null;
    }

    synchronized JsonObject createUser(String teamId, String email, String name, String title, String summary, String role) {
        if (userByEmail(teamId, email) != null) {
            throw new Failure(409, 409, email + " is already in the team");
        }
        JsonObject user = new JsonObject();
        String id = newId();
        long now = System.currentTimeMillis();
        user.addProperty("user_id", id);
        user.addProperty("name", name == null || name.isEmpty() ? email : name);
        user.addProperty("title", title);
        user.addProperty("email", email);
        user.addProperty("summary", summary);
        user.addProperty("role", role);
        user.addProperty("is_verified", true);
        user.addProperty("is_blocked", false);
        user.addProperty("self_destruct_chat_timer", 0);
        user.addProperty("last_modified", now);
        user.addProperty("created_time", now);
        users.put(id, user);
        userTeam.put(id, teamId);
        return user;
    }

    synchronized JsonObject user(String userId) {
        JsonObject user = userId == null ? null : users.get(userId);
        if (user == null) {
            throw new Failure(404, 404, "user not found");
        }
        return user;
    }

    synchronized List<JsonObject> members(String teamId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject user : users.values()) {
            if (teamId.equals(userTeam.get(user.get("user_id").getAsString()))) {
                list.add(user);
            }
        }
        return list;
    }

    // ---- sessions ----

    /** Opens a session for user on the device and returns it. */
    synchronized JsonObject openSession(String userId, String deviceId, String deviceName) {
        JsonObject session = new JsonObject();
        session.addProperty("session_id", newId());
        session.addProperty("access_token", newToken());
        session.addProperty("device_id", deviceId);
        session.addProperty("device_name", deviceName);
        session.addProperty("vox", Voip.password(userId));
        session.addProperty("user_id", userId);
        sessions.put(session.get("access_token").getAsString(), session);
        return session;
    }

    /** The session of an "Authorization: Bearer <token>" value (or of a bare token). */
    synchronized JsonObject sessionOf(String authorization) {
        String token = authorization == null ? null
                : authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : authorization.trim();
        JsonObject session = token == null ? null : sessions.get(token);
        if (session == null) {
            throw new Failure(401, 401, "not signed in");
        }
        return session;
    }

    /** The login reply: user, session, team and membership. */
    synchronized JsonObject loginReply(JsonObject user, JsonObject session) {
        JsonObject reply = ok("signed in");
        reply.add("user", user.deepCopy());
        JsonObject publicSession = session.deepCopy();
        publicSession.remove("user_id");
        publicSession.remove("device_token");
        reply.add("session", publicSession);
        reply.add("team", teams.get(userTeam.get(user.get("user_id").getAsString())).deepCopy());
        JsonObject membership = new JsonObject();
        membership.add("role", user.get("role"));
        reply.add("membership", membership);
        return reply;
    }

    /** A board as the server returns it, with its default room's member count. */
    synchronized JsonObject boardJson(String id) {
        JsonObject board = boards.get(id).deepCopy();
        JsonObject members = new JsonObject();
        members.addProperty("count", boardMembers.get(id).size());
        JsonObject room = new JsonObject();
        room.add("members", members);
        board.add("default_room", room);
        return board;
    }

    static JsonObject ok(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", 200);
        reply.addProperty("success", true);
        reply.addProperty("message", message);
        return reply;
    }

    // ---- messages ----

    /** Stores a message from the sender, giving it its server fields; returns the stored copy. */
    synchronized JsonObject storeMessage(JsonObject message, String from) {
        JsonObject stored = message.deepCopy();
        // The time, then the place in the store: later messages always sort after earlier ones.
        String serverId = String.format("%08x%016x", System.currentTimeMillis() / 1000, messages.size());
        stored.addProperty("from", from);
        stored.addProperty("$id", serverId);
        stored.addProperty("$sent_at", System.currentTimeMillis());
        stored.addProperty("$status", "sent");
        stored.addProperty("$read_count", 0);
        stored.addProperty("$delivered_count", 0);
        messageIndex.put(serverId, messages.size());
        messages.add(stored);
        return stored;
    }

    synchronized JsonObject message(String serverId) {
        Integer index = messageIndex.get(serverId);
        return index == null ? null : messages.get(index);
    }

    /** Marks the messages read by reader and returns the senders to tell, by message. */
    synchronized Map<String, JsonObject> markRead(JsonArray serverIds, String reader) {
        Map<String, JsonObject> read = new LinkedHashMap<>();
        for (JsonElement element : serverIds) {
            JsonObject message = message(element.getAsString());
            if (message == null || reader.equals(str(message, "from"))) {
                continue;
            }
            Set<String> readers = readBy.computeIfAbsent(element.getAsString(), k -> new LinkedHashSet<>());
            if (readers.add(reader)) {
                readAt.put(element.getAsString() + "/" + reader, System.currentTimeMillis());
                message.addProperty("$read_count", readers.size());
                message.addProperty("$status", "read-ok");
            }
            read.put(element.getAsString(), message);
        }
        return read;
    }

    /** The users a message goes to: the peer (personal), the board's members, the cast's subscribers. */
    synchronized Set<String> recipients(JsonObject message) {
        String type = str(message, "type");
        String to = str(message, "to");
        Set<String> result = new LinkedHashSet<>();
        if ("group".equals(type)) {
            Map<String, String> members = boardMembers.get(to);
            if (members != null) {
                result.addAll(members.keySet());
            }
        } else if ("cast".equals(type)) {
            Set<String> subscribers = castSubscribers.get(to);
            if (subscribers != null) {
                result.addAll(subscribers);
            }
        } else if (to != null) {
            result.add(to);
        }
        result.remove(str(message, "from"));
        return result;
    }

    /** True when user may see message: its sender, or one of its recipients. */
    synchronized boolean visibleTo(JsonObject message, String userId) {
        return userId.equals(str(message, "from")) || recipients(message).contains(userId);
    }

    /** The thread id of message as user sees it: the other person, or the board or cast. */
    static String threadOf(JsonObject message, String userId) {
        if ("personal".equals(str(message, "type")) || str(message, "type") == null) {
            return userId.equals(str(message, "from")) ? str(message, "to") : str(message, "from");
        }
        return str(message, "to");
    }

    static String str(JsonObject object, String name) {
        JsonElement value = object == null ? null : object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
