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

    /** Loads the board's announcement and shows it. */
    void loadAnnouncement();

    /** The thread the conversation shows from now on. */
    void setThread(ConversationThread thread);

    /** Reads the thread with this id, then loads its members. */
    void loadThread(String threadId);

    /** True once the board of the thread is at hand. */
    boolean isThreadReady();

    /** The owner closed the announcement with this id. */
    void markRead(String announcementId);

    /** Loads the page of messages around this one (loadType says why), then shows it. */
    void jumpToMessage(Message message, int loadType);

    /** Loads the thread's details (its members), as loadThread does. */
    default void loadThreadInfo(ConversationThread thread) {
        loadThread(thread);
    }

    /** Loads the messages around the announced message, as jumpToMessage does. */
    default void loadAroundMessage(Message message, int source) {
        jumpToMessage(message, source);
    }

    /** Sends the composed message. */
    default void sendMessage(me.galmevan.core.database.model.MessageBuilder builder) {
        submitMessage(builder);
    }

    /** Sends the composed message and hands the message sent to the attachment's consumer. */
    default void sendMessageWithAttachment(me.galmevan.core.database.model.MessageBuilder builder,
                                           io.reactivex.functions.Consumer<Message> source) {
        sendMessageWithCallback(builder, source);
    }

    /** Sets the board's self-destruct timer (milliseconds) on the server. */
    void setSelfDestroyTimer(long timerMillis);
}
