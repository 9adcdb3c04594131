/*
 * ORMLite DAO over ChatAnnouncement rows with string ids. save and removeById act on one row by
 * id. deleteByBoardId removes all of a board's announcements with one DELETE, filtered on the
 * column that ChatAnnouncement.THREAD_ID names.
 */
package me.galmevan.core.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import me.galmevan.core.database.model.ChatAnnouncement;

/**
 * DAO for ChatAnnouncement rows, keyed by the announcement id. Announcements are filed under the
 * board (or cast) they belong to in the board_id column.
 */
public final class ChatAnnouncementDao extends BaseDaoImpl<ChatAnnouncement, String> {

    public ChatAnnouncementDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, ChatAnnouncement.class);
    }

    /**
     * Inserts a new announcement, or overwrites the row with the same id.
     */
    public void save(final ChatAnnouncement announcement) throws SQLException {
        createOrUpdate(announcement);
    }

    public int removeById(final String announcementId) throws SQLException {
        // Returns the number of rows deleted, 0 when the id is not stored.
        return deleteById(announcementId);
    }

    /**
     * Deletes every announcement filed under the board and returns how many went.
     */
    public int deleteByBoardId(final String boardId) throws SQLException {
        final DeleteBuilder<ChatAnnouncement, String> deleteBuilder = deleteBuilder();
        // boardId is compared as a value against the column that ChatAnnouncement.THREAD_ID names.
        // A board with no announcements gives 0.
        deleteBuilder.where().eq(ChatAnnouncement.THREAD_ID, boardId);
        return deleteBuilder.delete();
    }
}
