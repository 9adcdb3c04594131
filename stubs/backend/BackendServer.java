/*
 * Replaces the app's server (its REST API and its real-time websocket), which is not available
 * here: one small working server on loopback that keeps all state in memory. REST runs on the
 * JDK's HttpServer, the socket on Java-WebSocket's WebSocketServer (SocketHub), and both sit
 * behind one port, as the app expects: the socket URL is the server address with ws:// in place
 * of http:// (ApplicationModule.provideSocketUrl), so a connection asking for a websocket upgrade
 * is handed to the socket server and any other to the REST server.
 *
 * Only what the app calls (me/galmevan/core/network/api/**): verification codes, login, logout,
 * sessions and device tokens, users and profile, teams (check id, create, rename), workers,
 * boards, casts, recent chats and messages, unread status, app versions, uploads (served back
 * under uploads/), the VoIP token and team conferences (Voip). Verification codes are printed, as there is no mail here.
 * Each area's further endpoints stand in their own file, hooked at the end of dispatch: TeamRoutes
 * (invitations, team apps), CastRoutes, BoardRoutes, TaskRoutes, FilesRoutes (personal files, chat
 * media), ConversationRoutes (readers, chat search, chat announcements), PlacesRoutes (venues).
 *
 * Start alone: java -cp <classes and dependencies> backend.BackendServer [port]
 * In-process: int port = BackendServer.start(0); System.setProperty("galmevan.server",
 * BackendServer.baseUrl()); ... BackendServer.stop();
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The server: start(port), baseUrl(), stop(), and a main that runs it alone. */
public final class BackendServer {

    private static BackendServer running;

    private final Store store = new Store();
    private final Voip voip = new Voip();
    private final HttpServer http;
    private final SocketHub socket;
    private final ServerSocket front;
    private final ExecutorService pipes = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "backend-pipe");
        thread.setDaemon(true);
        return thread;
    });

    private BackendServer(int port) throws IOException, InterruptedException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-rest");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
        int socketPort;
        try (ServerSocket probe = new ServerSocket(0, 1, loopback)) {
            socketPort = probe.getLocalPort();
        }
        socket = new SocketHub(store, new InetSocketAddress(loopback, socketPort));
        socket.start();
        front = new ServerSocket(port, 50, loopback);
        Thread acceptor = new Thread(() -> accept(socketPort), "backend-front");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts the server on port (0: a free one) on loopback and returns the port. */
    public static synchronized int start(int port) throws IOException {
        if (running != null) {
            stop();
        }
        try {
            running = new BackendServer(port);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        return running.front.getLocalPort();
    }

    /** http://127.0.0.1:<port>/ of the running server. */
    public static synchronized String baseUrl() {
        if (running == null) {
            throw new IllegalStateException("not started");
        }
        return "http://127.0.0.1:" + running.front.getLocalPort() + "/";
    }

    /** Where board (b/<id>) and cast (c/<id>) links point: the web host that the app opens them under. */
    static final String LINK_HOST = "https://orbit-chat.example/";

    /** Builds below minimumBuild get must_upgrade true from app-versions; 0 turns it off. */
    public static synchronized void setMinimumBuild(int minimumBuild, String latestVersion) {
        running.store.minimumBuild = minimumBuild;
        running.store.latestVersion = latestVersion;
    }

    public static synchronized void stop() {
        if (running == null) {
            return;
        }
        try {
            running.front.close();
        } catch (IOException ignored) {
            // already closed
        }
        running.http.stop(0);
        try {
            running.socket.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        running.pipes.shutdownNow();
        running = null;
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("[backend] serving " + baseUrl() + " (REST and websocket), port " + port);
        System.out.println("[backend] start the app with -Dgalmevan.server=" + baseUrl());
        try {
            new java.util.concurrent.CountDownLatch(1).await();
        } catch (InterruptedException e) {
            stop();
        }
    }

    // ---- the one port: websocket upgrades to the socket server, the rest to REST ----

    private void accept(int socketPort) {
        while (!front.isClosed()) {
            try {
                Socket client = front.accept();
                pipes.execute(() -> route(client, socketPort));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void route(Socket client, int socketPort) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int matched = 0;
            while (matched < 4 && head.size() < 65536) {
                int b = in.read();
                if (b < 0) {
                    client.close();
                    return;
                }
                head.write(b);
                matched = (b == '\r' && (matched == 0 || matched == 2)) || (b == '\n' && (matched == 1 || matched == 3))
                        ? matched + 1 : (b == '\r' ? 1 : 0);
            }
            String headers = head.toString("ISO-8859-1").toLowerCase(Locale.ROOT);
            boolean upgrade = headers.contains("\nupgrade: websocket") || headers.contains("\nupgrade:websocket");
            int target = upgrade ? socketPort : http.getAddress().getPort();
            Socket backend = new Socket(InetAddress.getLoopbackAddress(), target);
            backend.getOutputStream().write(head.toByteArray());
            pipes.execute(() -> pipe(in, backend, client));
            pipe(backend.getInputStream(), client, backend);
        } catch (IOException e) {
            closeQuietly(client);
        }
    }

    private static void pipe(InputStream from, Socket to, Socket other) {
        byte[] buffer = new byte[16384];
        try {
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = from.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
            // the other side closed
        } finally {
            closeQuietly(to);
            closeQuietly(other);
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
            // nothing to do
        }
    }

    // ---- REST ----

    /** One request as the handlers see it. */
    static final class Call {
        final String method;
        final String[] path;
        final Map<String, String> query = new HashMap<>();
        final String authorization;
        final String contentType;
        final byte[] body;
        private Multipart multipart;
        private JsonObject json;

        Call(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            String rawPath = exchange.getRequestURI().getRawPath();
            String[] pieces = rawPath.replaceAll("^/+|/+$", "").split("/");
            path = new String[pieces.length];
            for (int i = 0; i < pieces.length; i++) {
                path[i] = URLDecoder.decode(pieces[i], "UTF-8");
            }
            String rawQuery = exchange.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            authorization = exchange.getRequestHeaders().getFirst("Authorization");
            contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[16384];
                int n;
                while ((n = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, n);
                }
                body = out.toByteArray();
            }
        }

        boolean is(String verb, String... pattern) {
            if (!method.equals(verb) || pattern.length != path.length) {
                return false;
            }
            for (int i = 0; i < pattern.length; i++) {
                if (!pattern[i].equals("*") && !pattern[i].equals(path[i])) {
                    return false;
                }
            }
            return true;
        }

        Multipart form() {
            if (multipart == null) {
                multipart = Multipart.parse(contentType, body);
            }
            return multipart;
        }

        JsonObject json() {
            if (json == null) {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                json = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
            }
            return json;
        }

        /** A field from the JSON body, the multipart body or the query, in that order. */
        String field(String name) {
            if (contentType != null && contentType.startsWith("multipart/")) {
                String text = form().text(name);
                return text != null ? text : query.get(name);
            }
            if (contentType != null && contentType.contains("json")) {
                String text = Store.str(json(), name);
                return text != null ? text : query.get(name);
            }
            return query.get(name);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            Call call = new Call(exchange);
            Store.Upload upload = call.is("GET", "uploads", "*") || call.is("HEAD", "uploads", "*") ? store.uploads.get(call.path[1]) : null;
            if (upload != null) {
                out = upload.bytes;
                type = upload.contentType == null ? "application/octet-stream" : upload.contentType;
            } else {
                JsonElement reply;
                synchronized (store) {
                    reply = dispatch(call);
                }
                out = reply.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Store.Failure failure) {
            status = failure.status;
            JsonObject reply = error(failure.code, failure.getMessage());
            for (Map.Entry<String, JsonElement> field : failure.extra.entrySet()) {
                reply.getAsJsonObject("error").add(field.getKey(), field.getValue());
            }
            out = reply.toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            out = error(400, String.valueOf(e.getMessage())).toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    /** The error body the app reads (ErrorResponse): status, success false, message and the error model. */
    private static JsonObject error(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", code);
        reply.addProperty("success", false);
        reply.addProperty("message", message);
        JsonObject model = new JsonObject();
        model.addProperty("code", code);
        model.addProperty("message", message);
        reply.add("error", model);
        return reply;
    }

    private JsonElement dispatch(Call c) {
        // auth
        if (c.is("POST", "verification-codes")) {
            store.issueCode(c.field("email"), c.field("type"), c.field("team_id"));
            return Store.ok("verification code sent to " + c.field("email"));
        }
        if (c.is("GET", "verification-codes")) {
            if (!store.codeMatches(c.query.get("email"), c.query.get("type"), c.query.get("code"))) {
                throw new Store.Failure(401, 401, "invalid verification code");
            }
            JsonObject reply = Store.ok("code accepted");
            reply.addProperty("team_name", store.teamNameOfCode(c.query.get("email"), c.query.get("type")));
            return reply;
        }
        if (c.is("POST", "auth", "login")) {
            return login(c.field("email"), c.field("team_id"), c.field("code"), c.field("device_id"), c.field("device_name"));
        }
        if (c.is("POST", "users")) {
            JsonObject team = store.team(c.field("team_id"));
            store.consumeCode(c.field("email"), c.field("code"));
            JsonObject user = store.createUser(team.get("id").getAsString(), c.field("email"), c.field("name"),
                    c.field("title"), c.field("summary"), "member");
            setPictures(user, c, "profile_picture");
            return store.loginReply(user, store.openSession(user.get("user_id").getAsString(),
                    c.field("device_id"), c.field("device_name")));
        }
        if (c.is("DELETE", "auth", "logout")) {
            JsonObject session = store.sessionOf(c.authorization);
            store.sessions.remove(Store.str(session, "access_token"));
            return Store.ok("signed out");
        }
        if (c.is("GET", "users", "me", "sessions", "*")) {
            JsonObject reply = Store.ok(null);
            reply.add("session", ownSession(c, c.path[3]));
            return reply;
        }
        if (c.is("PUT", "users", "me", "sessions", "*")) {
            JsonObject session = ownSession(c, c.path[3]);
            String deviceToken = Store.str(c.json(), "device_token");
            if (deviceToken != null) {
                session.addProperty("device_token", deviceToken);
            }
            String teamCode = Store.str(c.json(), "team_id");
            if (teamCode != null && !store.team(teamCode).get("id").getAsString()
                    .equals(store.userTeam.get(Store.str(session, "user_id")))) {
                throw new Store.Failure(403, 403, "not a member of team " + teamCode);
            }
            return Store.ok("session updated");
        }
        // users and profile
        if (c.is("PUT", "users", "me")) {
            JsonObject user = me(c);
            for (String name : new String[]{"name", "title", "summary", "galmevan_id", "email"}) {
                String value = c.form().text(name);
                if (value != null) {
                    user.addProperty(name, value);
                }
            }
            String password = c.form().text("new_code");
            if (password != null) {
                store.passwords.put(user.get("user_id").getAsString(), password);
            }
            setPictures(user, c, "profile_picture");
            user.addProperty("last_modified", System.currentTimeMillis());
            JsonObject reply = Store.ok("profile updated");
            reply.add("user", user.deepCopy());
            return reply;
        }
        if (c.is("DELETE", "users", "me")) {
            JsonObject user = me(c);
            String id = user.get("user_id").getAsString();
            store.users.remove(id);
            store.userTeam.remove(id);
            store.sessions.values().removeIf(s -> id.equals(Store.str(s, "user_id")));
            return Store.ok("account deleted");
        }
        if (c.is("GET", "users")) {
            me(c);
            String galmevanId = c.query.get("galmevan_id");
            for (JsonObject user : store.users.values()) {
                if (galmevanId != null && galmevanId.equals(Store.str(user, "galmevan_id"))) {
                    JsonObject reply = Store.ok(null);
                    reply.add("user", user.deepCopy());
                    return reply;
                }
            }
            throw new Store.Failure(404, 404, "no user with galmevan_id " + galmevanId);
        }
        if (c.is("GET", "users", "*")) {
            me(c);
            return store.user(c.path[1]).deepCopy();
        }
        // app versions
        if (c.is("GET", "app-versions")) {
            JsonObject reply = new JsonObject();
            reply.addProperty("platform", c.query.get("platform"));
            String latest = store.latestVersion;
            reply.addProperty("version", latest != null ? latest : c.query.get("version"));
            int build = c.query.containsKey("build") ? Integer.parseInt(c.query.get("build")) : 0;
            reply.addProperty("must_upgrade", store.minimumBuild > 0 && build < store.minimumBuild);
            return reply;
        }
        // uploads
        if (c.is("POST", "uploads")) {
            me(c);
            JsonArray files = new JsonArray();
            for (Map.Entry<String, Multipart.Part> part : c.form().parts.entrySet()) {
                if (part.getValue().fileName == null) {
                    continue;
                }
                files.add(storeUpload(part.getValue()));
            }
            if (files.size() == 0) {
                throw new Store.Failure(422, 422, "no file in the upload");
            }
            JsonObject reply = Store.ok("uploaded");
            reply.add("data", files);
            // The app's upload result (MediaAttachmentResponse) reads the first file's url at the top.
            reply.add("url", files.get(0).getAsJsonObject().get("url"));
            return reply;
        }
        return teamsAndChats(c);
    }

    private JsonElement teamsAndChats(Call c) {
        // teams
        if (c.is("GET", "teams")) {
            JsonObject team = store.teamByCode(c.query.get("team_id"));
            if (team == null) {
                // A free team id: code 102, on which a new team goes on (EditTeamProfileActivity).
                throw new Store.Failure(404, 102, "team id " + c.query.get("team_id") + " is free");
            }
            return Store.ok(team.get("name").getAsString());
        }
        if (c.is("POST", "teams")) {
            String email = c.field("user_email");
            store.consumeCode(email, c.field("code"));
            JsonObject team = store.createTeam(c.field("name"), c.field("team_id"));
            JsonObject user = store.createUser(team.get("id").getAsString(), email, c.field("user_name"),
                    c.field("user_title"), null, "admin");
            setPictures(user, c, "user_profile_picture");
            return store.loginReply(user, store.openSession(user.get("user_id").getAsString(), c.field("device_id"), null));
        }
        if (c.is("PUT", "teams", "*")) {
            JsonObject team = myTeam(c, c.path[1]);
            requireAdmin(c);
            String name = Store.str(c.json(), "name");
            if (name == null || name.trim().isEmpty()) {
                throw new Store.Failure(422, 422, "name is required");
            }
            team.addProperty("name", name);
            return Store.ok("team renamed");
        }
        if (c.is("GET", "teams", "*", "workers")) {
            JsonObject team = myTeam(c, c.path[1]);
            List<JsonObject> found = new ArrayList<>();
            String search = c.query.getOrDefault("search", "").toLowerCase(Locale.ROOT);
            for (JsonObject user : store.members(team.get("id").getAsString())) {
                if (user.get("name").getAsString().toLowerCase(Locale.ROOT).contains(search)
                        || user.get("email").getAsString().toLowerCase(Locale.ROOT).contains(search)) {
                    found.add(user);
                }
            }
            return page(found, c);
        }
        if (c.is("PUT", "teams", "*", "workers", "*")) {
            myTeam(c, c.path[1]);
            requireAdmin(c);
            String role = Store.str(c.json(), "role");
            store.user(c.path[3]).addProperty("role", role == null ? "admin" : role);
            return Store.ok("role updated");
        }
        if (c.is("DELETE", "teams", "*", "workers", "*")) {
            myTeam(c, c.path[1]);
            requireAdmin(c);
            String id = store.user(c.path[3]).get("user_id").getAsString();
            store.userTeam.remove(id);
            store.users.remove(id);
            store.sessions.values().removeIf(s -> id.equals(Store.str(s, "user_id")));
            String newAdmin = c.query.get("new_admin_id");
            if (newAdmin != null && store.users.containsKey(newAdmin)) {
                store.users.get(newAdmin).addProperty("role", "admin");
            }
            return Store.ok("member removed");
        }
        // boards
        if (c.is("POST", "teams", "*", "boards")) {
            String teamId = myTeam(c, c.path[1]).get("id").getAsString();
            String me = me(c).get("user_id").getAsString();
            JsonObject board = new JsonObject();
            String id = store.newId();
            board.addProperty("immutable_id", id);
            board.addProperty("name", c.field("name"));
            board.addProperty("desc", c.field("desc"));
            board.addProperty("plan", "free");
            board.addProperty("senders", "all");
            board.addProperty("creator_name", store.user(me).get("name").getAsString());
            board.addProperty("is_public", "true".equals(c.field("is_public")));
            setPictures(board, c, "display_picture");
            store.boards.put(id, board);
            store.boardTeam.put(id, teamId);
            Map<String, String> members = new LinkedHashMap<>();
            members.put(me, "owner");
            for (String member : ids(c.field("members"))) {
                if (teamId.equals(store.userTeam.get(member))) {
                    members.putIfAbsent(member, "member");
                }
            }
            store.boardMembers.put(id, members);
            JsonObject reply = Store.ok("board created");
            reply.add("board", store.boardJson(id));
            return reply;
        }
        if (c.is("GET", "teams", "*", "boards") || c.is("GET", "teams", "*", "boards", "public")) {
            String teamId = myTeam(c, c.path[1]).get("id").getAsString();
            String me = me(c).get("user_id").getAsString();
            boolean publicOnly = c.path.length == 4;
            String search = c.query.getOrDefault("search", "");
            search = search == null ? "" : search.toLowerCase(Locale.ROOT);
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject board : store.boards.values()) {
                String id = board.get("immutable_id").getAsString();
                boolean member = store.boardMembers.get(id).containsKey(me);
                if (!teamId.equals(store.boardTeam.get(id)) || (publicOnly ? member || !board.get("is_public").getAsBoolean() : !member)
                        || !board.get("name").getAsString().toLowerCase(Locale.ROOT).contains(search)) {
                    continue;
                }
                found.add(boardEntry(id, me));
            }
            return page(found, c);
        }
        if (c.is("GET", "teams", "*", "boards", "*")) {
            myTeam(c, c.path[1]);
            return boardEntry(board(c.path[3]), me(c).get("user_id").getAsString());
        }
        if (c.is("DELETE", "teams", "*", "boards", "*")) {
            myTeam(c, c.path[1]);
            String id = board(c.path[3]);
            if (!"owner".equals(store.boardMembers.get(id).get(me(c).get("user_id").getAsString()))) {
                throw new Store.Failure(403, 403, "only a board admin can delete it");
            }
            store.boards.remove(id);
            store.boardMembers.remove(id);
            store.boardTeam.remove(id);
            return Store.ok("board deleted");
        }
        if (c.is("POST", "teams", "*", "boards", "*", "join")) {
            myTeam(c, c.path[1]);
            String id = board(c.path[3]);
            store.boardMembers.get(id).putIfAbsent(me(c).get("user_id").getAsString(), "member");
            JsonObject reply = Store.ok(null);
            reply.add("board", store.boardJson(id));
            return reply;
        }
        if (c.is("DELETE", "teams", "*", "boards", "*", "members", "me")) {
            Map<String, String> members = store.boardMembers.get(board(c.path[3]));
            String me = me(c).get("user_id").getAsString();
            // The only admin of a board others stay in is asked to make one of them admin first.
            if ("owner".equals(members.get(me)) && members.size() > 1
                    && java.util.Collections.frequency(members.values(), "owner") == 1) {
                throw new Store.Failure(422, 39, "assign another admin before leaving the board");
            }
            members.remove(me);
            return Store.ok("left the board");
        }
        // casts
        if (c.is("POST", "teams", "*", "casts")) {
            String teamId = myTeam(c, c.path[1]).get("id").getAsString();
            JsonObject me = me(c);
            JsonObject cast = new JsonObject();
            String id = store.newId();
            cast.addProperty("id", id);
            cast.addProperty("name", c.field("name"));
            cast.addProperty("desc", c.field("desc"));
            cast.addProperty("plan", "free");
            cast.addProperty("creator_user_id", me.get("user_id").getAsString());
            cast.addProperty("creator_name", me.get("name").getAsString());
            cast.addProperty("team", teamId);
            Set<String> subscribers = new java.util.LinkedHashSet<>();
            subscribers.add(me.get("user_id").getAsString());
            for (String member : ids(c.field("subscribers"))) {
                if (teamId.equals(store.userTeam.get(member))) {
                    subscribers.add(member);
                }
            }
            store.casts.put(id, cast);
            store.castSubscribers.put(id, subscribers);
            CastRoutes.tellCreated(store, socket, id);
            JsonObject reply = Store.ok("cast created");
            reply.add("cast", castJson(id));
            return reply;
        }
        if (c.is("GET", "teams", "*", "casts") || c.is("GET", "users", "me", "casts")) {
            String me = me(c).get("user_id").getAsString();
            String teamId = store.userTeam.get(me);
            String search = c.query.getOrDefault("search", "");
            search = search == null ? "" : search.toLowerCase(Locale.ROOT);
            JsonArray found = new JsonArray();
            for (String id : store.casts.keySet()) {
                if (teamId.equals(Store.str(store.casts.get(id), "team")) && store.castSubscribers.get(id).contains(me)
                        && Store.str(store.casts.get(id), "name").toLowerCase(Locale.ROOT).contains(search)) {
                    found.add(castEntry(id, me));
                }
            }
            JsonObject reply = new JsonObject();
            reply.add("data", found);
            return reply;
        }
        if (c.is("GET", "teams", "*", "casts", "*")) {
            myTeam(c, c.path[1]);
            String id = c.path[3];
            if (!store.casts.containsKey(id)) {
                throw new Store.Failure(404, 404, "cast not found");
            }
            return castEntry(id, me(c).get("user_id").getAsString());
        }
        // chats
        if (c.is("GET", "users", "me", "chats", "recent")) {
            return recentChats(me(c).get("user_id").getAsString());
        }
        if (c.is("GET", "unread-status")) {
            // Whether each of the device's accounts (its user ids) has an unread chat.
            me(c);
            JsonArray statuses = new JsonArray();
            for (String user : c.query.getOrDefault("user_ids", "").split(",")) {
                if (user.isEmpty()) {
                    continue;
                }
                boolean unread = false;
                for (JsonObject message : store.messages) {
                    unread |= store.visibleTo(message, user) && unread(user, Store.threadOf(message, user)) > 0;
                }
                JsonObject status = new JsonObject();
                status.addProperty("user_id", user);
                status.addProperty("has_unread", unread);
                statuses.add(status);
            }
            JsonObject reply = new JsonObject();
            reply.add("data", statuses);
            return reply;
        }
        // VoIP: the token for the call cloud's one-time key, and team conferences
        if (c.is("GET", "melbevex", "token")) {
            String key = c.query.get("key");
            if (key == null || key.isEmpty()) {
                throw new Store.Failure(422, 422, "key is required");
            }
            JsonObject reply = Store.ok(null);
            reply.addProperty("token", Voip.token(me(c).get("user_id").getAsString(), key));
            return reply;
        }
        if (c.is("POST", "teams", "*", "conferences")) {
            String teamId = myTeam(c, c.path[1]).get("id").getAsString();
            JsonObject request = c.json();
            String id = store.newId();
            voip.start(teamId, id, me(c), Store.str(request, "type"), Store.str(request, "x_call_id"),
                    strings(request, "participants"));
            return voip.reply(store, id);
        }
        if (c.is("POST", "teams", "*", "conferences", "*", "participants")) {
            String teamId = myTeam(c, c.path[1]).get("id").getAsString();
            String id = voip.find(teamId, c.path[3]);
            voip.invite(id, strings(c.json(), "participants"));
            return voip.reply(store, id);
        }
        if (c.is("DELETE", "teams", "*", "conferences", "*", "participants", "*")) {
            String teamId = myTeam(c, c.path[1]).get("id").getAsString();
            voip.remove(voip.find(teamId, c.path[3]), c.path[5]);
            return Store.ok("participant removed");
        }
        if (c.is("GET", "teams", "*", "conferences", "*")) {
            String teamId = myTeam(c, c.path[1]).get("id").getAsString();
            return voip.reply(store, voip.find(teamId, c.path[3]));
        }
        // Area route files (XxxRoutes.handle: null when the call is not theirs), one line each.
        JsonElement reply;
        if ((reply = FilesRoutes.handle(store, socket, c)) != null) { return reply; }
        if ((reply = TeamRoutes.handle(store, socket, c)) != null) { return reply; }
        if ((reply = CastRoutes.handle(store, socket, c)) != null) { return reply; }
        if ((reply = BoardRoutes.handle(store, socket, c)) != null) { return reply; }
        if ((reply = TaskRoutes.handle(store, socket, c)) != null) { return reply; }
        if ((reply = ConversationRoutes.handle(store, socket, c)) != null) { return reply; }
        if ((reply = PlacesRoutes.handle(store, socket, c)) != null) { return reply; }
        throw new Store.Failure(404, 404, "no such endpoint: " + c.method + " /" + String.join("/", c.path));
    }

    /** The strings of a JSON array field (none when absent). */
    private static List<String> strings(JsonObject object, String name) {
        List<String> values = new ArrayList<>();
        if (object != null && object.has(name) && object.get(name).isJsonArray()) {
            for (JsonElement element : object.getAsJsonArray(name)) {
                values.add(element.getAsString());
            }
        }
        return values;
    }

    // ---- helpers ----

    private JsonElement login(String email, String teamCode, String code, String deviceId, String deviceName) {
        JsonObject team = store.team(teamCode);
        String teamId = team.get("id").getAsString();
        JsonObject user = store.userByEmail(teamId, email);
        if (user == null) {
            // An address with no account in the team: the code stays for the sign-up call (POST
            // users), and the app opens the sign-up form on code 6 with the team's name.
            if (!store.codeMatches(email, null, code)) {
                throw new Store.Failure(401, 401, "invalid verification code");
            }
            throw new Store.Failure(404, 6, email + " has no account in this team")
                    .with("team_name", team.get("name"));
        }
        // A password the user set (PUT users/me new_code) signs in as a code does.
        if (code == null || !code.equals(store.passwords.get(user.get("user_id").getAsString()))) {
            store.consumeCode(email, code);
        }
        return store.loginReply(user, store.openSession(user.get("user_id").getAsString(), deviceId, deviceName));
    }

    private JsonObject me(Call c) {
        return store.user(Store.str(store.sessionOf(c.authorization), "user_id"));
    }

    private JsonObject ownSession(Call c, String sessionId) {
        String userId = Store.str(store.sessionOf(c.authorization), "user_id");
        for (JsonObject session : store.sessions.values()) {
            if (sessionId.equals(Store.str(session, "session_id")) && userId.equals(Store.str(session, "user_id"))) {
                return session;
            }
        }
        throw new Store.Failure(404, 404, "session not found");
    }

    /** The team by id or code, which must be the caller's. */
    private JsonObject myTeam(Call c, String idOrCode) {
        JsonObject team = store.team(idOrCode);
        if (!team.get("id").getAsString().equals(store.userTeam.get(me(c).get("user_id").getAsString()))) {
            throw new Store.Failure(403, 403, "not a member of this team");
        }
        return team;
    }

    private void requireAdmin(Call c) {
        if (!"admin".equals(Store.str(me(c), "role"))) {
            throw new Store.Failure(403, 403, "only a team admin can do this");
        }
    }

    private String board(String id) {
        if (!store.boards.containsKey(id)) {
            throw new Store.Failure(404, 404, "board not found");
        }
        return id;
    }

    private JsonObject boardEntry(String id, String me) {
        JsonObject entry = new JsonObject();
        entry.add("board", store.boardJson(id));
        String affiliation = store.boardMembers.get(id).get(me);
        if (affiliation != null) {
            JsonObject membership = new JsonObject();
            membership.addProperty("affiliation", affiliation);
            entry.add("membership", membership);
        }
        return entry;
    }

    private JsonObject castJson(String id) {
        JsonObject cast = store.casts.get(id).deepCopy();
        cast.addProperty("subscribers_count", store.castSubscribers.get(id).size());
        return cast;
    }

    private JsonObject castEntry(String id, String me) {
        JsonObject entry = new JsonObject();
        entry.add("cast", castJson(id));
        JsonObject subscription = new JsonObject();
        subscription.addProperty("affiliation",
                me.equals(Store.str(store.casts.get(id), "creator_user_id")) ? "admin" : "subscriber");
        entry.add("subscription", subscription);
        return entry;
    }

    private JsonObject recentChats(String me) {
        Map<String, JsonObject> last = new LinkedHashMap<>();
        for (JsonObject message : store.messages) {
            if (store.visibleTo(message, me)) {
                String thread = Store.threadOf(message, me);
                last.remove(thread);
                last.put(thread, message);
            }
        }
        List<JsonObject> chats = new ArrayList<>();
        for (Map.Entry<String, JsonObject> entry : last.entrySet()) {
            JsonObject chat = new JsonObject();
            chat.add("message", entry.getValue().deepCopy());
            chat.addProperty("peer", entry.getKey());
            chat.addProperty("name", threadName(entry.getKey()));
            chat.addProperty("unread_count", unread(me, entry.getKey()));
            chat.addProperty("is_deleted", false);
            chats.add(0, chat);
        }
        JsonObject reply = new JsonObject();
        reply.add("data", toArray(chats));
        return reply;
    }

    private String threadName(String thread) {
        if (store.users.containsKey(thread)) {
            return Store.str(store.users.get(thread), "name");
        }
        if (store.boards.containsKey(thread)) {
            return Store.str(store.boards.get(thread), "name");
        }
        return store.casts.containsKey(thread) ? Store.str(store.casts.get(thread), "name") : null;
    }

    private int unread(String me, String thread) {
        int count = 0;
        for (JsonObject message : store.messages) {
            if (!me.equals(Store.str(message, "from")) && store.visibleTo(message, me)
                    && thread.equals(Store.threadOf(message, me))) {
                Set<String> readers = store.readBy.get(Store.str(message, "$id"));
                if (readers == null || !readers.contains(me)) {
                    count++;
                }
            }
        }
        return count;
    }

    /** A ListDataResponse of one page (page from 1, limit from the query). */
    private static JsonObject page(List<JsonObject> all, Call c) {
        int limit = parse(c.query.get("limit"), 20);
        int page = Math.max(1, parse(c.query.get("page"), 1));
        int from = Math.min(all.size(), (page - 1) * limit);
        int to = Math.min(all.size(), from + limit);
        JsonObject reply = new JsonObject();
        reply.add("data", toArray(all.subList(from, to)));
        JsonObject metadata = new JsonObject();
        metadata.addProperty("page", page);
        metadata.addProperty("limit", limit);
        metadata.addProperty("has_more", to < all.size());
        reply.add("metadata", metadata);
        return reply;
    }

    private static int parse(String value, int fallback) {
        try {
            return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static JsonArray toArray(List<JsonObject> objects) {
        JsonArray array = new JsonArray();
        for (JsonObject object : objects) {
            array.add(object.deepCopy());
        }
        return array;
    }

    /** User ids given as a JSON array or separated by commas. */
    private static List<String> ids(String value) {
        List<String> ids = new ArrayList<>();
        if (value == null || value.trim().isEmpty()) {
            return ids;
        }
        String text = value.trim();
        if (text.startsWith("[")) {
            for (JsonElement element : JsonParser.parseString(text).getAsJsonArray()) {
                ids.add(element.getAsString());
            }
        } else {
            for (String id : text.split(",")) {
                if (!id.trim().isEmpty()) {
                    ids.add(id.trim());
                }
            }
        }
        return ids;
    }

    /** Stores the picture parts of a form (names containing "original" or "thumbnail") and sets their URLs under key. */
    private void setPictures(JsonObject target, Call c, String key) {
        if (c.contentType == null || !c.contentType.startsWith("multipart/")) {
            return;
        }
        JsonObject picture = target.has(key) && target.get(key).isJsonObject() ? target.getAsJsonObject(key) : new JsonObject();
        boolean any = false;
        for (Map.Entry<String, Multipart.Part> part : c.form().parts.entrySet()) {
            if (part.getValue().fileName == null) {
                continue;
            }
            String url = Store.str(storeUpload(part.getValue()), "url");
            if (part.getKey().contains("thumbnail")) {
                picture.addProperty("thumbnail_url", url);
                any = true;
            } else if (part.getKey().contains("original") || part.getKey().contains("avatar")) {
                picture.addProperty("original_url", url);
                any = true;
            }
        }
        if (any) {
            target.add(key, picture);
        }
    }

    private JsonObject storeUpload(Multipart.Part part) {
        String safe = part.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        String name = store.newId() + "-" + safe;
        store.uploads.put(name, new Store.Upload(part.contentType, part.bytes));
        // The app fetches media from the server address + "uploads/" + the file's name.
        store.uploads.put(safe, new Store.Upload(part.contentType, part.bytes));
        JsonObject file = new JsonObject();
        file.addProperty("name", name);
        file.addProperty("size", part.bytes.length);
        file.addProperty("url", baseUrlOrEmpty() + "uploads/" + name);
        return file;
    }

    private String baseUrlOrEmpty() {
        return "http://127.0.0.1:" + front.getLocalPort() + "/";
    }

    /**
     * Ends every socket connection with this close code: 1006 cuts it without a close frame, as a
     * lost network does; any other code closes it with a close frame carrying the code and reason.
     */
    public static synchronized void closeSocketConnections(int code, String reason) {
        for (org.java_websocket.WebSocket conn : running.socket.getConnections()) {
            if (code == org.java_websocket.framing.CloseFrame.ABNORMAL_CLOSE) {
                conn.closeConnection(code, reason);
            } else {
                conn.close(code, reason);
            }
        }
    }
}
