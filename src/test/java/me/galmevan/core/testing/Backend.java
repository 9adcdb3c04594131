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
import me.galmevan.core.network.model.request.LoginRequest;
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

    public static void start() throws IOException {
        BackendServer.start(0);
        System.setProperty("galmevan.server", BackendServer.baseUrl());
        Context context = RuntimeEnvironment.getApplication();
        // A device has an id; Robolectric's settings start without one.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        GalmevanApplication.Companion.getInstance(context).resetAppComponent();
    }

    public static void stop() {
        BackendServer.stop();
        System.clearProperty("galmevan.server");
    }

    /** An ApiService built as NetworkModule builds it, for setting the server up. */
    public static ApiService api() {
        Context context = RuntimeEnvironment.getApplication();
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
                network.provideCastApi(retrofit), new UserSessionManager(context, new SharedPrefsStore(context)),
                "client-1", moshi);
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

    /** Signs another user into an existing team (a first login joins it). */
    public static LoginResponse join(String email, String teamCode) {
        String code = requestCode(email, "join", teamCode);
        return api().requestLogin(new LoginRequest.Builder().clientID("client-1").clientSecret("secret")
                .deviceID("device-" + email).deviceName("Phone").emailAddress(email).teamID(teamCode)
                .verificationCode(code).build()).blockingGet();
    }

    /** Saves a login on this device as VerifyCodePresenter does. */
    public static void signInOnDevice(LoginResponse login) {
        Context context = RuntimeEnvironment.getApplication();
        new UserSessionManager(context, new SharedPrefsStore(context)).saveLoginSession(login, new SignupRequest());
    }

    public static String token(LoginResponse login) {
        return login.getSession().getToken();
    }

    /** Runs the main looper until the condition holds (the app's Rx work ends on it), 10 s at most. */
    public static void await(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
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
}
