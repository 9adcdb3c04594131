/*
 * Declares how conversation threads are stored, found and observed. Blocking calls throw
 * SQLException, list queries return Single, lookups of one thread return Maybe, and announcement
 * streams return Flowable. A getter and setter pair holds the current thread, and other calls
 * count threads and unread items. The default methods build their results only from other methods
 * of this interface: getPersonalThreads filters the archived list by type, while getCastThreads
 * and getBoardThreads return the open and recent lists unchanged.
 */
package me.galmevan.core.database.repository.conversation;

import androidx.annotation.NonNull;

import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Single;

import java.sql.SQLException;
import java.util.List;

import me.galmevan.core.database.model.ChatAnnouncement;
import me.galmevan.core.database.model.ConversationThread;
import me.galmevan.core.database.model.User;
import me.galmevan.core.database.repository.BaseRepository;
import me.galmevan.core.network.model.response.BaseResponse;

/**
 * Thread storage and lookup. Some calls block and throw SQLException; others return Single, Maybe or Flowable
 * values.
 */
public interface ConversationRepository extends BaseRepository {

    void removeThreadsByBoard(String boardId) throws SQLException;

    Single<List<ConversationThread>> observeOpenThreads();

    Single<List<ConversationThread>> fetchThreadsByBoard(final String boardId);

    Single<List<ConversationThread>> observeThreads();

    Single<List<ConversationThread>> observeArchivedThreads();

    Single<List<ConversationThread>> observeRecentThreads();

    Single<List<ConversationThread>> observeStarredThreads();

    ConversationThread getCurrentThread();

    /** The thread a conversation screen has open; the detail screens read it back. */
    void setCurrentThread(ConversationThread thread);

    /**
     * Blocking lookup by board, user and kind; observeThread takes the same three arguments and
     * yields its result as a Maybe instead.
     */
    ConversationThread findThreadByPair(String boardId, String userId, int kind) throws SQLException;

    Maybe<ConversationThread> observeThread(String boardId, String userId, int kind);

    Maybe<ConversationThread> observeUserThread(User user, int kind);

    Single<ChatAnnouncement> postThreadAnnouncement(String boardId, int popupMessage, String mainId, String reference, String title, String description);

    Flowable<ChatAnnouncement> observeThreadAnnouncements(final String boardId, final int limit);

    void saveAnnouncement(ChatAnnouncement announcement) throws SQLException;

    void reloadThreads();

    int getUnreadCount();

    Single<BaseResponse> sendThreadRequest(String fromId, String fol);

    @NonNull
    ConversationThread openThread(User user, int kind, boolean publicThread) throws SQLException;

    /**
     * Takes a thread's fields one by one, whereas insertThread takes a whole ConversationThread.
     */
    void insertThreadEntry(String id, String type, long time,
                           String lastMessage, String finger, String nonce, int unreadCount) throws SQLException;

    ConversationThread findThreadById(String id);

    void clearThreads() throws SQLException;

    /**
     * Returns an int and declares no checked exception, while updateThreadColumn below changes a
     * single named column and throws SQLException.
     */
    int updateThread(ConversationThread thread);

    int updateThreadColumn(String id, String columnName, Object newValue) throws SQLException;

    void removeThread(ConversationThread thread) throws SQLException;

    void insertThread(ConversationThread thread);

    int countAllThreads();

    int countThreadsByBoard(final String boardId) throws SQLException;

    void linkThreadEntry(ConversationThread thread) throws SQLException;

    /**
     * The personal (one to one, type 1) threads, from all stored threads.
     */
    default Single<List<ConversationThread>> getPersonalThreads() {
        // Maps the one list that observeArchivedThreads emits into a new list that keeps only
        // threads whose getType() is 1, in the same order. For types 1, 2, 1 the result holds the
        // first and third threads, and an empty source gives an empty list.
        return observeArchivedThreads().map(threads -> {
            List<ConversationThread> personal = new java.util.ArrayList<>();
            for (ConversationThread thread : threads) {
                if (thread.getType() == 1) {
                    personal.add(thread);
                }
            }
            return personal;
        });
    }

    /**
     * The cast (type 5) threads that have had a message: the same list as observeOpenThreads.
     */
    default Single<List<ConversationThread>> getCastThreads() {
        return observeOpenThreads();
    }

    /**
     * The board (type 2) threads that have had a message: the same list as observeRecentThreads.
     */
    default Single<List<ConversationThread>> getBoardThreads() {
        return observeRecentThreads();
    }
}
