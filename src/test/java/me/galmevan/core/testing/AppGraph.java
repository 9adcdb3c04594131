/*
 * Builds, for tests that do not run the app, the network, session and repository objects the app's
 * graph would make, over one context and one session store. The constructor makes a Moshi
 * instance, the session manager and an ApiService over a Retrofit client. signIn saves a parsed
 * login into that session, and threads() and messages() build new repositories on each call over
 * the same api, session and notification recorder. Their state is carried only by the session and
 * storage they share.
 */
package me.galmevan.core.testing;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.liulishuo.okdownload.DownloadSerialQueue;
import com.squareup.moshi.Moshi;

import java.io.IOException;
import java.util.Map;

import app.media.MediaStorageFactory;
import app.network.di.ApiService;
import app.network.di.NetworkModule;
import me.galmevan.core.database.SharedPrefsStore;
import me.galmevan.core.database.model.ConversationThread;
import me.galmevan.core.database.model.Message;
import me.galmevan.core.database.model.Setting;
import me.galmevan.core.database.model.User;
import me.galmevan.core.database.repository.conversation.ConversationRepository;
import me.galmevan.core.database.repository.conversation.ThreadRepositoryImpl;
import me.galmevan.core.database.repository.message.MessageRepository;
import me.galmevan.core.database.repository.message.MessageRepositoryImpl;
import me.galmevan.core.network.model.response.LoginResponse;
import me.galmevan.core.util.NotificationHelper;
import me.galmevan.core.util.UserSessionManager;
import okhttp3.HttpUrl;
import retrofit2.Retrofit;

/**
 * The objects the app's modules build, made with the same calls as DatabaseModule, NetworkModule
 * and MediaStorageFactory, for a signed-in user.
 */
public final class AppGraph {

    public final Context context;
    public final Moshi moshi;
    public final UserSessionManager session;
    public final ApiService api;
    /**
     * One recorder for the graph's whole life, shared by every repository messages() builds, so
     * its count accumulates across them.
     */
    public final RecordingNotifications notifications = new RecordingNotifications();

    public AppGraph(Context context) {
        this.context = context;
        NetworkModule network = new NetworkModule();
        // The Moshi instance from provideGson also parses the login that signIn builds.
        moshi = network.provideGson();
        session = new UserSessionManager(context, new SharedPrefsStore(context));
        // The base URL is fixed, and nothing in this graph starts a server at it.
        Retrofit retrofit = network.provideRetrofit(HttpUrl.parse("http://localhost:8080/"),
                network.provideConverterFactory(moshi), network.provideCallAdapterFactory());
        // Same provider calls as Backend.api(), but with an empty client id string.
        api = network.provideApiService(network.provideAuthApi(retrofit), network.provideTeamApi(retrofit),
                network.provideUserApi(retrofit), network.provideAttachmentApi(retrofit),
                network.provideLocationApi(retrofit), network.provideBoardApi(retrofit),
                network.provideBotApi(retrofit), network.provideTranslationApi(retrofit),
                network.provideProjectApi(retrofit), network.provideMiscApi(retrofit),
                network.provideChatApi(retrofit), network.provideTaskApi(retrofit),
                network.provideVoipApi(retrofit), network.provideFileApi(retrofit),
                network.provideCastApi(retrofit), session, "", moshi);
    }

    /** Signs a user in with the login reply the server would send. */
    public void signIn(String userId, String teamId, String teamName, String token) throws IOException {
        // The login is written as JSON text with user, session and team objects so that it passes
        // through the same Moshi adapter as a server reply; values are spliced in without
        // escaping, so ids and names must not contain quotes.
        String json = "{\"user\":{\"user_id\":\"" + userId + "\",\"name\":\"User " + userId + "\"},"
                + "\"session\":{\"access_token\":\"" + token + "\",\"session_id\":\"s-" + userId + "\"},"
                + "\"team\":{\"id\":\"" + teamId + "\",\"name\":\"" + teamName + "\"}}";
        // The second argument, a sign-up request, is null here.
        session.saveLoginSession(moshi.adapter(LoginResponse.class).fromJson(json), null);
    }

    public ConversationRepository threads() {
        // A new repository on each call, over the shared context, api and session.
        return new ThreadRepositoryImpl(context, api, session);
    }

    public MessageRepository messages() {
        // The img, audio and video media directories are placed under the app's files directory.
        String root = context.getFilesDir().getPath();
        return new MessageRepositoryImpl(context, api, notifications, session,
                MediaStorageFactory.newInstance(context, "Sent", root + "/img", root + "/audio", root + "/video", api),
                context.getResources(), new DownloadSerialQueue());
    }

    /** The notification side of the app, recording what it is asked to show. */
    public static final class RecordingNotifications implements NotificationHelper {
        /**
         * Counts calls to the two message-announcing methods; every other method does nothing, and
         * buildNotification returns null.
         */
        public int shown;

        @Override public void reset() { }
        @Override public Notification buildNotification(PendingIntent pendingIntent, NotificationCompat.Builder defaultBuilder,
                String alert, String s, Context context, String category) { return null; }
        @Override public void cancel(int id) { }
        @Override public void showMessageFromUser(Message message, User provider, ConversationThread conversationThread) { shown++; }
        @Override public void showMessage(String message) { }
        @Override public void handleData(Map<String, String> data) { }
        @Override public void applySettings(Setting settings) { }
        @Override public void handleDataWithId(Map<String, String> data, int id) { }
        @Override public void showMessageNotification(Message message, ConversationThread conversationThread) { shown++; }
        @Override public void dismissAll() { }
    }
}
