package me.galmevan.app.conversation.chat;

import java.util.List;

import app.chat.Presenter;
import app.chat.data.ChatView;
import me.galmevan.core.database.model.App;
import me.galmevan.core.database.model.Message;

/**
 * One object acts both as a ChatView and as the presenter of a MessagesView.
 */
public interface MessagesPresenter extends ChatView, Presenter<MessagesView> {
    App getApp();

    void loadMessages();

    void loadOlderMessages();

    void onNewMessages(List<Message> messages);

    /**
     * Takes a list, so several messages can be retried in one call.
     */
    void retryMessages(List<Message> messages);

    void sendText(String message);

    /**
     * A message of the thread changed (status, content) and is to be stored and shown again.
     */
    void updateMessage(Message message);

    /** The thread with this id is removed from the store. */
    void deleteThread(String threadId);

    /** Sends the composed message. */
    default void sendMessage(me.galmevan.core.database.model.MessageBuilder builder) {
        submitMessage(builder);
    }
}
