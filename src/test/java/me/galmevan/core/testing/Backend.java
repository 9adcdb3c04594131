package me.galmevan.core.testing;

import android.content.Context;
import android.provider.Settings;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.moshi.Moshi;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.network.di.ApiService;
import app.network.di.NetworkModule;
import backend.BackendServer;
import me.galmevan.app.GalmevanApplication;
import me.galmevan.core.database.SharedPrefsStore;
import me.galmevan.core.network.model.request.SignupRequest;
import me.galmevan.core.network.model.request.VerificationRequest;
import me.galmevan.core.network.model.response.LoginResponse;
import me.galmevan.core.util.Constants;
import me.galmevan.core.util.UserSessionManager;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import retrofit2.Retrofit;

/**
 * The server replacement for tests that run the app: start() serves it in-process, points the
 * galmevan.server setting at it and rebuilds the application's component so that its Retrofit
 * reads the setting. Users are made through the server's own sign-up path (printed codes, the
 * team creation and login endpoints); signInOnDevice saves a login as VerifyCodePresenter does.
 * as(token) gives plain REST calls for another user acting on the server.
 */
public final class Backend {

    private static final Pattern PRINTED_CODE = Pattern.compile("verification code for (\\S+) \\((\\w+)\\): (\\d+)");
    private static final OkHttpClient HTTP = new OkHttpClient();

    private Backend() {
    }

    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> SCREENS = new java.util.ArrayList<>();

    public static void start() throws Exception {
        // The job manager is a process-wide singleton; each test has a new application, and the
        // manager would keep the job creator of the one before.
        java.lang.reflect.Field manager = com.evernote.android.job.JobManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        BackendServer.start(0);
        System.setProperty("galmevan.server", BackendServer.baseUrl());
        Context context = RuntimeEnvironment.getApplication();
        // A device has an id; Robolectric's settings start without one.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        GalmevanApplication.Companion.getInstance(context).resetAppComponent();
    }

    /** The main screen, destroyed by stop() (it registers with the network-change singleton). */
    public static me.galmevan.app.ui.activity.MainActivity main(android.content.Intent intent) {
        return open(me.galmevan.app.ui.activity.MainActivity.class, intent);
    }

    /**
     * A signed-in user's start: the launcher, the first sync it routes to (the user allows its
     * storage request), then the main screen that sync opens.
     */
    public static me.galmevan.app.ui.activity.MainActivity home() {
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        android.content.Intent init = org.robolectric.Shadows.shadowOf(main(new android.content.Intent())).getNextStartedActivity();
        org.junit.Assert.assertEquals(me.galmevan.app.ui.activity.InitializingActivity.class.getName(), init.getComponent().getClassName());
        android.app.Activity sync = open(me.galmevan.app.ui.activity.InitializingActivity.class, init);
        await(() -> org.robolectric.Shadows.shadowOf(sync).peekNextStartedActivity() != null);
        android.content.Intent next = org.robolectric.Shadows.shadowOf(sync).getNextStartedActivity();
        org.junit.Assert.assertEquals(me.galmevan.app.ui.activity.MainActivity.class.getName(), next.getComponent().getClassName());
        return main(next);
    }

    /**
     * Opens a screen as its caller starts it (a null intent: as a launcher would); stop() closes it
     * as Android does (the presenters listen on the app's event bus, MainActivity holds the app-wide
     * network receiver).
     */
    public static <T extends android.app.Activity> T open(Class<T> screen, android.content.Intent intent) {
        org.robolectric.android.controller.ActivityController<T> controller = org.robolectric.Robolectric.buildActivity(screen, intent);
        SCREENS.add(controller);
        return controller.setup().get();
    }

    /** The controller of a screen that open() opened, to take it through its lifecycle as Android would. */
    public static org.robolectric.android.controller.ActivityController<?> controllerOf(android.app.Activity screen) {
        for (org.robolectric.android.controller.ActivityController<?> controller : SCREENS) {
            if (controller.get() == screen) {
                return controller;
            }
        }
        throw new IllegalArgumentException("not opened through Backend.open: " + screen);
    }

    public static void stop() {
        for (org.robolectric.android.controller.ActivityController<?> controller : SCREENS) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // a screen already finished
            }
        }
        SCREENS.clear();
        BackendServer.stop();
        System.clearProperty("galmevan.server");
    }

    /** An ApiService built as NetworkModule builds it, for setting the server up. */
    public static ApiService api() {
        Context context = RuntimeEnvironment.getApplication();
        return api(new UserSessionManager(context, new SharedPrefsStore(context)));
    }

    /** The same ApiService over a given session store. */
    public static ApiService api(UserSessionManager session) {
        NetworkModule network = new NetworkModule();
        Moshi moshi = network.provideGson();
        Retrofit retrofit = network.provideRetrofit(HttpUrl.parse(Constants.Companion.getApiUrl(false)),
                network.provideConverterFactory(moshi), network.provideCallAdapterFactory());
        return network.provideApiService(network.provideAuthApi(retrofit), network.provideTeamApi(retrofit),
                network.provideUserApi(retrofit), network.provideAttachmentApi(retrofit),
                network.provideLocationApi(retrofit), network.provideBoardApi(retrofit),
                network.provideBotApi(retrofit), network.provideTranslationApi(retrofit),
                network.provideProjectApi(retrofit), network.provideMiscApi(retrofit),
                network.provideChatApi(retrofit), network.provideTaskApi(retrofit),
                network.provideVoipApi(retrofit), network.provideFileApi(retrofit),
                network.provideCastApi(retrofit), session, "client-1", moshi);
    }

    /** Asks the server for a code and reads it from what the server prints. */
    public static String requestCode(String email, String type, String teamCode) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            api().requestVerification(new VerificationRequest.Builder().clientID("client-1").clientSecret("secret")
                    .email(email).type(type).teamID(teamCode).build()).blockingGet();
        } finally {
            System.setOut(out);
        }
        Matcher matcher = PRINTED_CODE.matcher(printed.toString());
        if (!matcher.find()) {
            throw new IllegalStateException("the server printed no code: " + printed);
        }
        return matcher.group(3);
    }

    /** Creates a team with its first user (its admin). */
    public static LoginResponse createTeam(String email, String userName, String teamName, String teamCode) {
        SignupRequest founder = new SignupRequest();
        founder.setEmailAddress(email);
        founder.setUserName(userName);
        founder.setVerificationCode(requestCode(email, "create", teamCode));
        founder.setDeviceID("device-0");
        return api().createTeam(founder, teamName, teamCode).blockingGet();
    }

    /** Makes another user of an existing team through the sign-up call, as the sign-up form does (named by the address). */
    public static LoginResponse join(String email, String teamCode) {
        return api().requestSignup(new SignupRequest.Builder().clientID("client-1").clientSecret("secret")
                .deviceID("device-" + email).deviceName("Phone").emailAddress(email).teamID(teamCode)
                .verificationCode(requestCode(email, "join", teamCode)).build(), null, null).blockingGet();
    }

    /** Saves a login on this device as VerifyCodePresenter does. */
    public static void signInOnDevice(LoginResponse login) {
        Context context = RuntimeEnvironment.getApplication();
        new UserSessionManager(context, new SharedPrefsStore(context)).saveLoginSession(login, new SignupRequest());
    }

    public static String token(LoginResponse login) {
        return login.getSession().getToken();
    }

    /** Runs the main looper until the condition holds (the app's Rx work ends on it), 20 s at most. */
    public static void await(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /** Plain REST calls to the server as the user of a token. */
    public static As as(String token) {
        return new As(token);
    }

    public static final class As {
        private final String token;

        As(String token) {
            this.token = token;
        }

        public JsonElement get(String path) throws IOException {
            return send("GET", path, null);
        }

        public JsonElement post(String path, JsonObject body) throws IOException {
            return send("POST", path, body);
        }

        public JsonElement put(String path, JsonObject body) throws IOException {
            return send("PUT", path, body);
        }

        public JsonElement delete(String path) throws IOException {
            return send("DELETE", path, null);
        }

        private JsonElement send(String method, String path, JsonObject body) throws IOException {
            RequestBody content = body == null ? (method.equals("GET") || method.equals("DELETE") ? null
                    : RequestBody.create(MediaType.parse("application/json"), "{}"))
                    : RequestBody.create(MediaType.parse("application/json"), body.toString());
            Request request = new Request.Builder().url(BackendServer.baseUrl() + path.replaceAll("^/", ""))
                    .header("Authorization", "Bearer " + token).method(method, content).build();
            try (Response response = HTTP.newCall(request).execute()) {
                String text = response.body() == null ? "" : response.body().string();
                if (!response.isSuccessful()) {
                    throw new IOException(response.code() + " " + text);
                }
                return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
            }
        }
    }

    // ---- files and media ----

    /** A multipart POST of one file under the part name "file", as the user of token. */
    public static JsonElement upload(String token, String path, String fileName, String contentType, byte[] bytes)
            throws IOException {
        RequestBody form = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("file", fileName, RequestBody.create(MediaType.parse(contentType), bytes)).build();
        Request request = new Request.Builder().url(BackendServer.baseUrl() + path.replaceAll("^/", ""))
                .header("Authorization", "Bearer " + token).post(form).build();
        try (Response response = HTTP.newCall(request).execute()) {
            String text = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException(response.code() + " " + text);
            }
            return JsonParser.parseString(text);
        }
    }

    // ---- boards and tasks ----

    /** Names a user on the server as the profile screen does (PUT users/me, a multipart form). */
    public static void setName(String token, String name) throws IOException {
        setProfile(token, "name", name);
    }

    /** Sets one field of a user's profile ("name", "title", ...) on the server as the profile screen does. */
    public static void setProfile(String token, String field, String value) throws IOException {
        RequestBody form = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart(field, value).build();
        Request request = new Request.Builder().url(BackendServer.baseUrl() + "users/me")
                .header("Authorization", "Bearer " + token).put(form).build();
        try (Response response = HTTP.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException(response.code() + " " + response.body().string());
            }
        }
    }

    /**
     * What the first sync (InitializingActivity) leaves on the device of a signed-in user: the
     * default chat setting (ChatPresenter.loadSettingAndSync) and the team's users.
     */
    public static void syncedOnDevice(LoginResponse self, LoginResponse... team) throws java.sql.SQLException {
        me.galmevan.core.database.DatabaseHelperImpl database = me.galmevan.core.database.DatabaseHelperImpl.Companion
                .getInstance(RuntimeEnvironment.getApplication(), self.getUser().getUserID());
        database.getSettingDao().insertIfAbsent(new me.galmevan.core.database.model.Setting("chat_setting_default", false,
                "Default", "", true, java.util.Locale.ENGLISH.getLanguage(), java.util.Locale.getDefault().getLanguage()));
        database.getUserDao().upsertUser(me.galmevan.core.database.mapper.ModelMapper.INSTANCE.mapUser(self.getUser()));
        for (LoginResponse user : team) {
            database.getUserDao().upsertUser(me.galmevan.core.database.mapper.ModelMapper.INSTANCE.mapUser(user.getUser()));
        }
    }

    // ---- conversations: another user's socket session, speaking the app's socket protocol ----

    /** Sends a text message from a user to a peer over the server's socket; returns its server id. */
    public static String say(LoginResponse from, String to, String text) throws Exception {
        return say(from, "personal", to, text);
    }

    /** Sends a text message from a user into a chat of the type ("personal", "group" for a board, "cast"); returns its server id. */
    public static String say(LoginResponse from, String chatType, String to, String text) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("type", 1);
        body.addProperty("text", text);
        return send(from, message(from, chatType, to, body));
    }

    /** A new chat message from a user into a chat of the type, with the body given, as the app builds one to send. */
    public static JsonObject message(LoginResponse from, String chatType, String to, JsonObject body) {
        JsonObject attr = new JsonObject();
        attr.addProperty("name", from.getUser().getUserName());
        JsonObject message = new JsonObject();
        message.addProperty("id", java.util.UUID.randomUUID().toString());
        message.addProperty("type", chatType);
        message.addProperty("to", to);
        message.add("attr", attr);
        message.add("body", body);
        return message;
    }

    /** Sends one chat message over the server's socket as the user's app would; returns its server id from the "sent" ack. */
    public static String send(LoginResponse from, JsonObject message) throws Exception {
        for (JsonObject frame : overSocket(from, "message", message)) {
            JsonObject data = frame.has("data") && frame.get("data").isJsonObject() ? frame.getAsJsonObject("data") : null;
            if (data != null && data.has("ack") && "sent".equals(data.getAsJsonObject("ack").get("type").getAsString())) {
                return data.getAsJsonObject("ack").getAsJsonArray("$id").get(0).getAsString();
            }
        }
        throw new AssertionError("the server acked no message");
    }

    /** Sends a read ack for a message as the user of the login (the peer has read it). */
    public static void read(LoginResponse reader, String serverId) throws Exception {
        JsonObject ack = new JsonObject();
        ack.addProperty("type", "read");
        com.google.gson.JsonArray ids = new com.google.gson.JsonArray();
        ids.add(serverId);
        ack.add("$id", ids);
        overSocket(reader, "ack", ack);
    }

    /** Authenticates a socket as the user, sends one frame, and returns what came back until a sync answer closes it. */
    private static java.util.List<JsonObject> overSocket(LoginResponse user, String event, JsonObject data) throws Exception {
        java.util.concurrent.BlockingQueue<String> frames = new java.util.concurrent.LinkedBlockingQueue<>();
        org.java_websocket.client.WebSocketClient client = new org.java_websocket.client.WebSocketClient(
                java.net.URI.create(BackendServer.baseUrl().replace("http://", "ws://"))) {
            @Override public void onOpen(org.java_websocket.handshake.ServerHandshake handshake) { }
            @Override public void onMessage(String message) { frames.add(message); }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception ex) { }
        };
        java.util.List<JsonObject> received = new java.util.ArrayList<>();
        try {
            if (!client.connectBlocking(15, java.util.concurrent.TimeUnit.SECONDS)) {
                throw new IOException("the socket did not open");
            }
            JsonObject auth = new JsonObject();
            auth.addProperty("action", "authentication");
            auth.addProperty("id", "auth");
            auth.addProperty("token", token(user));
            sendFrame(client, "request", auth.toString());
            frames.poll(5, java.util.concurrent.TimeUnit.SECONDS);
            client.send("{\"event\":\"#subscribe\",\"data\":\"" + user.getUser().getUserID() + "\"}");
            sendFrame(client, event, data.toString());
            JsonObject sync = new JsonObject();
            sync.addProperty("action", "sync-messages");
            sync.addProperty("id", "done");
            sendFrame(client, "request", sync.toString());
            String frame;
            while ((frame = frames.poll(5, java.util.concurrent.TimeUnit.SECONDS)) != null) {
                JsonObject parsed = JsonParser.parseString(frame).getAsJsonObject();
                received.add(parsed);
                if (frame.contains("\"sync-messages\"")) {
                    break;
                }
            }
        } finally {
            client.closeBlocking();
        }
        return received;
    }

    private static void sendFrame(org.java_websocket.client.WebSocketClient client, String event, String data) {
        JsonObject frame = new JsonObject();
        frame.addProperty("event", event);
        frame.addProperty("data", data);
        client.send(frame.toString());
    }

    /** Runs the jobs of a tag that the app scheduled, as the platform's job service would (Robolectric runs none). */
    public static void runScheduledJobs(String tag) {
        Context context = RuntimeEnvironment.getApplication();
        for (com.evernote.android.job.JobRequest request
                : com.evernote.android.job.JobManager.instance().getAllJobRequestsForTag(tag)) {
            com.evernote.android.job.JobProxy.Common common = new com.evernote.android.job.JobProxy.Common(
                    context, new com.evernote.android.job.util.JobCat("Backend"), request.getJobId());
            com.evernote.android.job.JobRequest pending = common.getPendingRequest(true, true);
            if (pending != null) {
                common.markStarting(pending);
                common.executeJobRequest(pending, null);
            }
        }
    }

    // ---- personal chat ----

    /** What the server gives a user's app on its sync (sync-messages): every frame, as text. */
    public static String synced(LoginResponse user) throws Exception {
        JsonObject sync = new JsonObject();
        sync.addProperty("action", "sync-messages");
        sync.addProperty("id", "inbox");
        return overSocket(user, "request", sync).toString();
    }
}
