/*
 * Checks the local message store and the per-user database files through the real repositories
 * that AppGraph builds, with no server involved. A test signs a user in, opens threads, saves
 * messages and then reads the thread, a page of messages and the counters back. threads() and
 * messages() build fresh repositories on each call, so everything checked lives in the database
 * and in the session store rather than in the objects.
 */
package me.galmevan.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.galmevan.core.database.model.ConversationThread;
import me.galmevan.core.database.model.Message;
import me.galmevan.core.database.model.User;
import me.galmevan.core.database.repository.conversation.ConversationRepository;
import me.galmevan.core.database.repository.message.MessageRepository;
import me.galmevan.core.testing.AppGraph;

@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {

    /**
     * Built per test over the Robolectric application; it holds the session store and the
     * recording notifications that the checks read.
     */
    private AppGraph app;

    @Before
    public void setUp() {
        app = new AppGraph(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a received text message from a peer at the given time; the server flag is left alone
     * here and set by the test that needs it.
     */
    private static Message incoming(String id, String text, User from, long time) {
        Message message = new Message(id);
        message.setMessage(text);
        message.setMessageType(Message.TYPE_TEXT);
        message.setInOutType(Message.RECEIVED_CHAT);
        message.setFromUser(from);
        message.setTime(time);
        return message;
    }

    @Test
    public void incomingMessagesAreReadBackThroughTheirThreadWithUnreadCounts() throws Exception {
        app.signIn("reader-1", "team-r", "Readers", "t");
        ConversationRepository threads = app.threads();
        MessageRepository messages = app.messages();
        User peer = new User("peer-1", "Pia", 0L);
        User other = new User("peer-2", "Olo", 0L);

        // Live messages carry no count (MessageProcessor copies 0): each adds one to the stored count.
        ConversationThread thread = threads.openThread(peer, 1, true);
        // Each call returns 1 when the message is stored as new and 0 when nothing is stored.
        assertEquals(1, messages.saveMessageAndNotify(thread, incoming("m-1", "hello", peer, 1000L), "team-r", peer, false));
        assertEquals(1, messages.saveMessageAndNotify(thread, incoming("m-2", "again", peer, 2000L), "team-r", peer, false));
        // A REST recent chat's message keeps the server's count, as MessageProcessor sets it.
        ConversationThread second = threads.openThread(other, 1, true);
        // 3 is the server's count; the server-flagged message keeps it, so this thread ends with 3
        // unread.
        second.setUnreadCount(3);
        Message recent = incoming("m-3", "hi", other, 1500L);
        recent.setFromServer(true);
        // The server flag makes the save keep the thread's count of 3 instead of adding one.
        assertEquals(1, messages.saveMessageAndNotify(second, recent, "team-r", other, false));

        // A message already stored is not counted or announced again; one of another team is not stored.
        assertEquals(0, messages.saveMessageAndNotify(thread, incoming("m-2", "again", peer, 2000L), "team-r", peer, false));
        // The team id differs from the signed-in team-r, so the message is dropped and returns 0.
        assertEquals(0, messages.saveMessageAndNotify(thread, incoming("m-4", "elsewhere", peer, 3000L), "team-x", peer, false));

        ConversationThread stored = app.threads().findThreadById("peer-1");
        assertEquals("m-2", stored.getLatestChatId());
        assertEquals("again", stored.getLatestChat());
        // The two live messages each add one to a start of 0; the repeated m-2 adds nothing.
        assertEquals(2, stored.getUnreadCount());
        // The first unread is the earliest unread message, m-1 at time 1000.
        assertEquals("m-1", stored.getFirstUnreadId());

        // An empty second argument asks for the first page, which lists the newest message first.
        List<Message> page = messages.fetchMessagesPage("peer-1", "").blockingGet();
        assertEquals(2, page.size());
        assertEquals("m-2", page.get(0).getId());
        assertEquals("peer-1", page.get(1).getThreadID());
        assertNull(messages.findMessageById("m-4"));

        // 5 is the sum over all threads: 2 in peer-1 and 3 in peer-2.
        assertEquals(5, threads.getUnreadCount());
        // The counter is kept per user id and counts the three messages that were stored and
        // announced.
        assertEquals(3L, app.session.getKeyedLong("reader-1", "NOTIF_MESSAGE_COUNTER"));
        // Three announcements for m-1, m-2 and m-3; the repeat and the other team's message made
        // none.
        assertEquals(3, app.notifications.shown);
    }

    @Test
    public void eachUserGetsTheirOwnDatabaseFile() throws Exception {
        app.signIn("owner-1", "team-o", "Owners", "t1");
        app.threads().openThread(new User("friend-1", "Fay", 0L), 1, true);
        assertNotNull(app.threads().findThreadById("friend-1"));

        // Signing in as another user makes the repositories use that user's database, where the
        // first user's thread does not exist.
        app.signIn("owner-2", "team-o", "Owners", "t2");
        assertNull(app.threads().findThreadById("friend-1"));

        // Each database file is named after its user's id.
        assertTrue(app.context.getDatabasePath("owner-1.db").exists());
        assertTrue(app.context.getDatabasePath("owner-2.db").exists());
    }
}
