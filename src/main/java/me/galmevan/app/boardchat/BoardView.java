package me.galmevan.app.boardchat;

import java.util.List;

import app.chat.data.ConversationView;
import me.galmevan.core.database.model.BoardMember;
import me.galmevan.core.database.model.ChatAnnouncement;

/**
 * Extends ConversationView; the announcement show and remove calls override its declarations.
 */
public interface BoardView extends ConversationView {
    void showRefreshing();

    void showEmpty2();

    @Override
    void showAnnouncement(ChatAnnouncement announcement);

    void showBoardMembers(List<BoardMember> members);

    @Override
    void removeAnnouncement();

    void showBoardLeft();

    /** Takes the announcement bar away. */
    default void hideAnnouncement() {
        removeAnnouncement();
    }

    /** The board changed: its name and picture in the toolbar are drawn again. */
    void refreshToolbar();

    /** The board changed: its details (members, silence, admins) are read again. */
    void refreshBoardInfo();

    /** The user was removed from the board. */
    void onRemovedFromBoard();
}
