package me.galmevan.app.boards;

import app.chat.data.ConversationView;

import java.util.List;

import me.galmevan.core.database.model.Message;

/**
 * Extends ConversationView rather than ChatScreen.
 */
public interface BoardView extends ConversationView {

    void openBoard();

    void closeBoard();

    void showBoardMessages(List<Message> mailMessages);

}
