package app.message.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.message.processor.socket.SocketConnection;
import backend.BackendServer;
import me.galmevan.app.GalmevanApplication;
import me.galmevan.app.main.TeamDependencies;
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
        GalmevanApplication.Companion.requireAppComponent().inject(app);
    }

    @After
    public void tearDown() {
        app.webSocketConnection.disconnect(ChatSocketManager.CloseReason.APP_KILLED);
        Backend.stop();
    }

    private ChatSocketManager subscribed() {
        ChatSocketManager socket = app.webSocketConnection;
        socket.reconnect(false);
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

        Backend.await(() -> !app.messageRepository.findMessageById(message.getId()).getServerID().isEmpty());
        JsonObject chat = Backend.as(Backend.token(bob)).get("users/me/chats/recent")
                .getAsJsonObject().getAsJsonArray("data").get(0).getAsJsonObject();
        JsonObject stored = chat.getAsJsonObject("message");
        assertEquals("Lunch at noon?", stored.getAsJsonObject("body").get("text").getAsString());
        assertEquals(stored.get("$id").getAsString(), app.messageRepository.findMessageById(message.getId()).getServerID());
    }

    @Test
    public void anAbnormalCloseReconnects() {
        ChatSocketManager socket = subscribed();
        SocketConnection dropped = socket.getSocket();

        // The connection is lost without a close frame.
        BackendServer.closeSocketConnections(1006, "");

        Backend.await(() -> socket.getSocket() != dropped && socket.getSocket() != null
                && socket.getConnectionState() == ConnectionState.SUBSCRIBED);
    }

    @Test
    public void aNormalCloseStaysClosed() throws Exception {
        ChatSocketManager socket = subscribed();

        BackendServer.closeSocketConnections(1000, "");

        Backend.await(() -> socket.getSocket() == null);
        Thread.sleep(3500);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertNull(socket.getSocket());
        assertEquals(ConnectionState.DISCONNECTED, socket.getConnectionState());
    }

    @Test
    public void messagesSentWhileOfflineArriveByTheSyncOnConnect() throws Exception {
        String bobId = bob.getUser().getUserID();
        String serverId = Backend.say(bob, ann.getUser().getUserID(), "While you were out");

        subscribed();

        Backend.await(() -> !app.messageRepository.getMessageDao().getPendingMessages(bobId).isEmpty());
        Message synced = app.messageRepository.getMessageDao().getPendingMessages(bobId).get(0);
        assertEquals("While you were out", synced.getMessage());
        assertEquals(serverId, synced.getServerID());
    }
}
