package me.galmevan.app.boardchat;

import app.chat.Presenter;
import app.chat.data.ChatView;
import me.galmevan.core.database.model.Board;
import me.galmevan.core.database.model.ConversationThread;
import me.galmevan.core.database.model.Message;

/**
 * Both a ChatView and the presenter for a BoardView.
 */
public interface BoardPresenter extends ChatView, Presenter<BoardView> {
    void refreshBoard();

    void loadThread(ConversationThread thread);

    /**
     * Gives the board the presenter currently handles.
     */
    Board currentBoard();

    void handleMessage(Message message);

    void searchMessages(String query);

    void leaveBoard();

    /** The board of this conversation, once loaded. */
    default Board getBoard() {
        return currentBoard();
    }
}
