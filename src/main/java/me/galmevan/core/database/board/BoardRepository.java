package me.galmevan.core.database.board;

import e.c.g_2;
import e.c.z;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import me.galmevan.core.database.model.Board;
import me.galmevan.core.database.model.BoardMember;
import me.galmevan.core.database.model.ChatAnnouncement;
import me.galmevan.core.database.model.ConversationThread;
import me.galmevan.core.database.model.User;
import me.galmevan.core.database.repository.BaseRepository;
import me.galmevan.core.network.model.response.BaseResponse;
import me.galmevan.core.network.model.response.BoardResponse;

/**
 * Board and membership data. The blocking calls declare SQLException; the calls returning z or g_2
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

    z<String> fetchBoardName(final String boardId);

    z<String> fetchBoardAvatar(final String boardId);

    z<Board> fetchBoard(final String boardId);

    z<List<Board>> fetchBoards(final int limitSize, final int offset, final String query);

    /**
     * Takes the same int, int, String parameter order as fetchBoards.
     */
    z<List<Board>> searchBoards(int i, int i2, String str);

    z<Board> createBoard(List<User> members, String field, String description,
                            String avatar, boolean isPublic, File avatarFile, File coverFile);

    void insertBoard(final Board board);

    Board mergeBoard(Board board) throws SQLException;

    z<BoardResponse> fetchBoardDetail(final String boardId);

    z<List<BoardMember>> fetchMembers(final String boardId, final int limitSize, final int offset, final String query);

    z<List<BoardMember>> fetchAllMembers(final String boardId);

    z<List<BoardMember>> fetchMembersByIds(final String boardId, final ArrayList<String> memberIds, final boolean local);

    z<List<BoardMember>> fetchMembersByUserIds(final ArrayList<String> userIds, final String memberRole);

    /**
     * statusMember is a boxed Boolean, so the signature lets callers pass null.
     */
    g_2<BoardMember> observeMembers(final String boardId, final String memberId, final String userId,
                                           final Boolean statusMember, final int offset, final int limitSize);

    BoardMember findMember(final String boardId, final String userId) throws SQLException;

    /**
     * The caller names the column to write here, unlike updateMemberColumn.
     */
    void updateMemberField(final String memberId, final String field, final Object newValue) throws SQLException;

    z<BaseResponse> sendLeaveRequest(final String boardId);

    z<BaseResponse> requestBoardAction(final String boardId, final String action);

    z<Boolean> checkMembership(final String boardId, final String userId);

    z<BaseResponse> removeMember(final String boardId, final String memberId);

    BoardMember addMember(final BoardMember member) throws SQLException;

    void markMember(final String boardId, final String memberId);

    void setMemberRole(String memberId, int role) throws SQLException;

    /**
     * Has no column-name parameter, so the caller cannot choose which column is written. Returns a
     * row count.
     */
    int updateMemberColumn(String boardId, String userId, Object newValue) throws SQLException;

    z<BaseResponse> sendBoardDelete(final String boardId);

    z<ConversationThread> fetchThread(final String threadId);

    void linkThread(ConversationThread conversationThread) throws SQLException;

    z<ConversationThread> fetchBoardThread(final String boardId);

    z<BaseResponse> sendJoinRequest(final String boardId, final String requestStatus);

    z<ChatAnnouncement> postAnnouncement(String boardId, int popup, String message, String type, String title, String reason);

    g_2<ChatAnnouncement> observeAnnouncements(final String boardId, final int limit);

    /**
     * Same signature as ConversationRepository.saveAnnouncement. A class implementing both
     * interfaces provides one method that serves both.
     */
    void saveAnnouncement(ChatAnnouncement announcement) throws SQLException;

}
