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


    /**
     * Shows an error: the label, then the detail when there is one.
     */
    default void showErrorMessage(String label, String detail) {
        showErrorMessage(0, detail == null ? label : label + ": " + detail);
    }
}
