/*
 * Runs the app's real-time chat path against the test server started by Backend.start, under
 * Robolectric. Each test makes a two-member team, signs Ann in on the device and injects the app
 * component's ChatSocketManager and message repository into a TeamDependencies holder.
 * subscribed() brings the socket to SUBSCRIBED; the tests then act through the repository or the
 * server and poll with Backend.await until the other side shows the change. Outgoing messages are
 * always saved with saveMessageAndNotify before any send, because the checks read the stored row
 * back by its local id.
 */
package app.message.processor;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.message.processor.socket.SocketConnection;
import backend.BackendServer;
import me.galmevan.app.GalmevanApplication;
import me.galmevan.app.main.TeamDependencies;
import me.galmevan.app.ui.activity.PersonalConversationActivity;
import me.galmevan.core.database.model.ConversationThread;
import me.galmevan.core.database.model.Message;
import me.galmevan.core.database.model.MessageBuilder;
import me.galmevan.core.database.model.User;
import me.galmevan.core.network.model.response.LoginResponse;
import me.galmevan.core.testing.Backend;

/** R1, the real-time session: the app's ChatSocketManager against the server replacement's socket. */
@RunWith(RobolectricTestRunner.class)
public class RealtimeSessionTest {

    private LoginResponse ann;
    private LoginResponse bob;
    private TeamDependencies app;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        ann = Backend.createTeam("ann@builders.test", "Ann", "Builders", "builders");
        bob = Backend.join("bob@builders.test", "builders");
        Backend.signInOnDevice(ann);
        // What MainPresenter holds: the component's socket manager and message repository.
        app = new TeamDependencies();
        // Injected only after Ann is signed in on the device, so webSocketConnection and
        // messageRepository come from an app that has a signed-in user.
        GalmevanApplication.Companion.requireAppComponent().inject(app);
    }

    @After
    public void tearDown() {
        // The socket is closed before the server stops, so no test leaves a live connection behind
        // for the next test's server.
        app.webSocketConnection.disconnect(ChatSocketManager.CloseReason.APP_KILLED);
        Backend.stop();
    }

    private ChatSocketManager subscribed() {
        ChatSocketManager socket = app.webSocketConnection;
        socket.reconnect(false);
        // Waits for SUBSCRIBED rather than just an open socket, because the sends and the sync on
        // connect are checked only after subscription.
        Backend.await(() -> socket.getConnectionState() == ConnectionState.SUBSCRIBED);
        return socket;
    }

    @Test
    public void aSentMessageComesBackAcknowledgedAndIsStoredOnTheServer() throws Exception {
        ChatSocketManager socket = subscribed();
        String bobId = bob.getUser().getUserID();
        ConversationThread thread = new ConversationThread(bobId, "Bob", 1, System.currentTimeMillis());
        Message message = new MessageBuilder().id(1).message("Lunch at noon?").messageType(1).build(1);
        message.setThreadID(bobId);
        message.setFromUser(new User(ann.getUser().getUserID()));
        app.messageRepository.saveMessageAndNotify(thread, message, null, null, true);

        socket.sendMessage(message, bobId, thread.getType());

        // Polls the stored row until its server id is filled in, the sign that the acknowledgement
        // for this send came back and was applied locally.
        Backend.await(() -> !app.messageRepository.findMessageById(message.getId()).getServerID().isEmpty());
        JsonObject chat = Backend.as(Backend.token(bob)).get("users/me/chats/recent")
                .getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
        JsonObject stored = chat.getAsJsonObject("message");
        assertEquals("Lunch at noon?", stored.getAsJsonObject("body").get("text").getAsString());
        // The server's $id must equal the local row's server id, which ties the acknowledged local
        // message to the record the server stored.
        assertEquals(stored.get("$id").getAsString(), app.messageRepository.findMessageById(message.getId()).getServerID());
    }

    @Test
    public void anAbnormalCloseReconnects() {
        ChatSocketManager socket = subscribed();
        // Kept for an identity check: the wait below needs a different, non-null SocketConnection,
        // so a recovered old socket would not pass.
        SocketConnection dropped = socket.getSocket();

        // The connection is lost without a close frame.
        BackendServer.closeSocketConnections(1006, "");

        Backend.await(() -> socket.getSocket() != dropped && socket.getSocket() != null
                && socket.getConnectionState() == ConnectionState.SUBSCRIBED);
    }

    @Test
    public void aMessageWrittenOfflineGoesOutOnceWithItsChatOpen() throws Exception {
        String bobId = bob.getUser().getUserID();
        ConversationThread thread = new ConversationThread(bobId, "Bob", 1, System.currentTimeMillis());
        // Written while offline: stored unsent, as the chat stores what its composer sends.
        Message message = new MessageBuilder().id(1).message("Typed while offline").messageType(1).build(1);
        message.setThreadID(bobId);
        message.setFromUser(new User(ann.getUser().getUserID()));
        app.messageRepository.saveMessageAndNotify(thread, message, null, null, true);
        // The chat screen opens while still offline, so its own look for unsent messages runs
        // before any socket exists.
        org.robolectric.android.controller.ActivityController<PersonalConversationActivity> chat = Robolectric.buildActivity(
                PersonalConversationActivity.class, PersonalConversationActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), thread)).setup();

        // Back online: the end of the sync, the subscription and the open chat each look for what is unsent.
        subscribed();
        Backend.await(() -> synced(bob).contains("Typed while offline"));
        // Gives the three triggers time to send again if they were going to, then runs pending
        // main-looper work, so any duplicate is already on the server before the count.
        Thread.sleep(1500);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Counts occurrences by splitting Bob's synced text on the message. The -1 limit keeps
        // trailing empty pieces, so a text ending in the message still splits into two pieces and
        // counts as 1. Exactly one send is required.
        assertEquals(1, synced(bob).split("Typed while offline", -1).length - 1);
        chat.pause().stop().destroy();
    }

    private static String synced(LoginResponse user) {
        try {
            // Turns the checked exception into an AssertionError so the call can sit inside an
            // await condition.
            return Backend.synced(user);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void messagesSentWhileOfflineArriveByTheSyncOnConnect() throws Exception {
        String bobId = bob.getUser().getUserID();
        // Bob's message is on the server before Ann's socket connects; the server id returned here
        // is checked against the synced row.
        String serverId = Backend.say(bob, ann.getUser().getUserID(), "While you were out");

        subscribed();

        // Waits for the sync to store Bob's message, then reads it through the DAO's pending query
        // for Bob's thread, whose id is his user id.
        Backend.await(() -> !app.messageRepository.getMessageDao().getPendingMessages(bobId).isEmpty());
        Message synced = app.messageRepository.getMessageDao().getPendingMessages(bobId).get(0);
        assertEquals("While you were out", synced.getMessage());
        assertEquals(serverId, synced.getServerID());
    }
}
