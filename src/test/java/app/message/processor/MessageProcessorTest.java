/*
 * Runs one board-created socket event through the parsing path under Robolectric and checks what
 * is stored: the board, its conversation thread, the system message built from the event and the
 * last server id. The repositories and ChatSocketManager are built by hand over the app graph's
 * context, API, session and Moshi, so they all share one database and session.
 */
package app.message.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import io.reactivex.Single;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import me.galmevan.core.clusterws.model.DataResponse;
import me.galmevan.core.database.SharedPrefsStore;
import me.galmevan.core.database.board.BoardRepository;
import me.galmevan.core.database.board.BoardRepositoryImpl;
import me.galmevan.core.database.cast.CastRepositoryImpl;
import me.galmevan.core.database.dao2.UserRepositoryImpl;
import me.galmevan.core.database.receipt.ReceiptRepositoryImpl;
import me.galmevan.core.database.team.TeamMemberRepositoryImpl;
import me.galmevan.core.database.model.Board;
import me.galmevan.core.database.model.ConversationThread;
import me.galmevan.core.database.model.Message;
import me.galmevan.core.database.repository.conversation.ConversationRepository;
import me.galmevan.core.database.repository.message.MessageRepository;
import me.galmevan.core.testing.AppGraph;

@RunWith(RobolectricTestRunner.class)
public class MessageProcessorTest {

    // A board-created event as the socket delivers it on the user's channel.
    private static final String BOARD_CREATED = "{\"message\":{\"type\":\"group\",\"$id\":\"srv-41\",\"$sent_at\":1700000000000,"
            + "\"from\":\"admin-1\",\"to\":\"board-1\",\"attr\":{\"name\":\"Adam\",\"team_id\":\"team-b\"},"
            + "\"body\":{\"type\":200,\"is_initial\":true,\"admin_user_id\":\"admin-1\",\"admin_name\":\"Adam\","
            + "\"board_name\":\"Design\",\"members_count\":3,\"timestamp\":1700000000000,"
            + "\"members\":[{\"user_id\":\"admin-1\",\"name\":\"Adam\"},{\"user_id\":\"me-1\",\"name\":\"Mia\"},"
            + "{\"user_id\":\"u-7\",\"name\":\"Uma\"}]}}}";

    @Test
    public void aBoardCreatedEventLandsInTheDatabase() throws Exception {
        AppGraph app = new AppGraph(RuntimeEnvironment.getApplication());
        // Sign-in comes before any repository is built, so the session each of them receives is
        // already set up for me-1 on team-b.
        app.signIn("me-1", "team-b", "Builders", "token");
        ConversationRepository threads = app.threads();
        MessageRepository messages = app.messages();
        // The same BoardRepository instance goes to the socket and is queried below, so the board
        // the socket writes is read back through it.
        BoardRepository boards = new BoardRepositoryImpl(app.context, app.api, app.session);
        ChatSocketManager socket = new ChatSocketManager(app.context, app.session, app.api,
                new SharedPrefsStore(app.context), app.notifications, threads, messages, boards,
                new TeamMemberRepositoryImpl(app.context, app.api, app.session),
                new CastRepositoryImpl(app.context, app.api, app.session),
                new ReceiptRepositoryImpl(app.context, app.session, app.api),
                new UserRepositoryImpl(app.context, app.api, app.session),
                false, "ws://localhost:8080/", "token", "stream", app.moshi);

        // Moshi builds the DataResponse from the JSON, and parseMessage is then called directly on
        // the incoming manager, without any socket connection.
        DataResponse response = app.moshi.adapter(DataResponse.class).fromJson(BOARD_CREATED);
        Message parsed = socket.getIncomingManager().parseMessage(response.getMessage(), false, false);
        // The row is written on the database's single worker; wait until it has run.
        Single.fromCallable(() -> 0).subscribeOn(messages.getScheduler()).blockingGet();

        Board board = boards.findBoardById("board-1");
        assertEquals("Design", board.getName());
        // The expected affiliation is member because me-1 is not the event's admin_user_id.
        assertEquals("member", board.getAffiliation());
        ConversationThread thread = threads.findThreadById("board-1");
        assertNotNull(thread);
        // 2 is the thread type this test expects for a board thread.
        assertEquals(2, thread.getThreadType());

        // Looked up by the id that parseMessage returned; the row must point at the board thread
        // and keep body type 200.
        Message stored = messages.findMessageById(parsed.getId());
        assertEquals("board-1", stored.getThreadID());
        assertEquals(200, stored.getMessageType());
        // The stored text lists the members other than the admin who created the board, joined by
        // ", ".
        assertEquals("Mia, Uma", stored.getMessage());
        // The event's server $id, srv-41, is what the session keeps under LAST_MESSAGE_ID.
        assertEquals("srv-41", app.session.getScopedString("LAST_MESSAGE_ID"));
    }
}
