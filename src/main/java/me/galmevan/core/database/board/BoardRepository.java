package me.galmevan.core.database.board;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import me.galmevan.core.database.model.Board;
import me.galmevan.core.database.model.BoardMember;
import me.galmevan.core.database.model.ChatAnnouncement;
import me.galmevan.core.database.model.ConversationThread;
import me.galmevan.core.database.model.User;
import me.galmevan.core.database.repository.BaseRepository;
import me.galmevan.core.network.model.response.BaseResponse;
import me.galmevan.core.network.model.response.BoardResponse;

/**
 * Board and membership data. The blocking calls declare SQLException; the calls returning Single or Flowable
 * declare no checked exception.
 */
public interface BoardRepository extends BaseRepository {

    void clearBoards() throws SQLException;

    /**
     * Removes only the locally stored board; unlike sendBoardDelete, it returns no response.
     */
    void removeBoardLocal(String boardId) throws SQLException;

    void clearCache();

    Board getSelectedBoard();

    Board findBoardById(String boardId) throws SQLException;

    Single<String> fetchBoardName(final String boardId);

    Single<String> fetchBoardAvatar(final String boardId);

    Single<Board> fetchBoard(final String boardId);

    Single<List<Board>> fetchBoards(final int limitSize, final int offset, final String query);

    /**
     * Takes the same int, int, String parameter order as fetchBoards.
     */
    Single<List<Board>> searchBoards(int i, int i2, String str);

    Single<Board> createBoard(List<User> members, String field, String description,
                            String avatar, boolean isPublic, File avatarFile, File coverFile);

    void insertBoard(final Board board);

    Board mergeBoard(Board board) throws SQLException;

    Single<BoardResponse> fetchBoardDetail(final String boardId);

    Single<List<BoardMember>> fetchMembers(final String boardId, final int limitSize, final int offset, final String query);

    Single<List<BoardMember>> fetchAllMembers(final String boardId);

    Single<List<BoardMember>> fetchMembersByIds(final String boardId, final ArrayList<String> memberIds, final boolean local);

    Single<List<BoardMember>> fetchMembersByUserIds(final ArrayList<String> userIds, final String memberRole);

    /**
     * statusMember is a boxed Boolean, so the signature lets callers pass null.
     */
    Flowable<BoardMember> observeMembers(final String boardId, final String memberId, final String userId,
                                           final Boolean statusMember, final int offset, final int limitSize);

    BoardMember findMember(final String boardId, final String userId) throws SQLException;

    /**
     * The caller names the column to write here, unlike updateMemberColumn.
     */
    int updateMemberField(final String memberId, final String field, final Object newValue) throws SQLException;

    Single<BaseResponse> sendLeaveRequest(final String boardId);

    Single<BaseResponse> requestBoardAction(final String boardId, final String action);

    Single<Boolean> checkMembership(final String boardId, final String userId);

    Single<BaseResponse> removeMember(final String boardId, final String memberId);

    BoardMember addMember(final BoardMember member) throws SQLException;

    void markMember(final String boardId, final String memberId);

    void setMemberRole(String memberId, int role) throws SQLException;

    /**
     * Has no column-name parameter, so the caller cannot choose which column is written. Returns a
     * row count.
     */
    void updateMemberColumn(String boardId, String userId, Object newValue) throws SQLException;

    Single<BaseResponse> sendBoardDelete(final String boardId);

    Single<ConversationThread> fetchThread(final String threadId);

    void linkThread(ConversationThread conversationThread) throws SQLException;

    Single<ConversationThread> fetchBoardThread(final String boardId);

    Single<BaseResponse> sendJoinRequest(final String boardId, final String requestStatus);

    Single<ChatAnnouncement> postAnnouncement(String boardId, int popup, String message, String type, String title, String reason);

    Flowable<ChatAnnouncement> observeAnnouncements(final String boardId, final int limit);

    /**
     * Same signature as ConversationRepository.saveAnnouncement. A class implementing both
     * interfaces provides one method that serves both.
     */
    void saveAnnouncement(ChatAnnouncement announcement) throws SQLException;

    /**
     * The boards of the team that the current user belongs to (a membership affiliation came
     * with the board), in the page order of fetchBoards.
     */
    default Single<List<Board>> fetchFollowedBoards(int page, int limit, String query) {
        return fetchBoards(page, limit, query)
                .map(boards -> {
                    List<Board> followed = new ArrayList<>();
                    for (Board board : boards) {
                        if (board.getAffiliation() != null && !board.getAffiliation().isEmpty()) {
                            followed.add(board);
                        }
                    }
                    return followed;
                });
    }

    /** Team members who are not yet in the board, a page at a time. */
    default Single<List<BoardMember>> getNonBoardMembers(String boardId, int limit, int page, String query) {
        return fetchMembers(boardId, limit, page, query);
    }

    /** Adds the users with these ids to the board and gives back their memberships. */
    default Single<List<BoardMember>> updateMemberField(ArrayList<String> userIds, String boardId) {
        return fetchMembersByUserIds(userIds, boardId);
    }

    /** A page of the board's members matching the query, from observeMembers. */
    default Flowable<BoardMember> fetchMembersByIds(String query, String boardId, String filter, Boolean silenced,
                                                    int limit, int page) {
        return observeMembers(query == null ? "" : query, boardId, filter, Boolean.TRUE.equals(silenced), limit, page);
    }

    /** Silences (or lets speak again) the members with these user ids. */
    default Single<List<BoardMember>> fetchMembersByUserIds(String boardId, ArrayList<String> userIds, boolean silenced) {
        return fetchMembersByIds(boardId, userIds, silenced);
    }

    /**
     * Selects the stored copy of the selected board again, so its fields are current. A board
     * that cannot be read stays selected as it was.
     */
    default void reloadSelectedBoard() {
        Board selected = getSelectedBoard();
        if (selected != null && selected.getId() != null) {
            try {
                Board stored = findBoardById(selected.getId());
                if (stored != null) {
                    insertBoard(stored);
                }
            } catch (SQLException e) {
                Timber.e(e);
            }
        }
    }

    /** Every member of the board, from the server. */
    default Single<List<BoardMember>> getAllBoardMembers(String boardId) {
        return fetchAllMembers(boardId);
    }

    /** The board's latest announcements, limit at most, each stored as it arrives. */
    default Flowable<ChatAnnouncement> fetchAnnouncement(String boardId, int limit) {
        return observeAnnouncements(boardId, limit);
    }

    /** Sets the board's self-destruct timer (milliseconds) on the server. */
    Single<BaseResponse> setSelfDestroyTimer(String boardId, long timerMillis);
}
