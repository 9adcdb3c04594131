package me.galmevan.app.castchat;

import app.chat.Presenter;
import app.chat.data.ChatView;
import me.galmevan.core.database.model.Cast;
import me.galmevan.core.database.model.ConversationThread;
import me.galmevan.core.database.model.Message;

/**
 * One object acts both as a ChatView and as the presenter of a ChatAnnouncementView.
 */
public interface ChatPresenter extends ChatView, Presenter<ChatAnnouncementView> {
    void loadHistory();

    void openThread(ConversationThread thread);

    Cast getCast();

    void setTitle(String title);

    void sendChatMessage(Message message);

    void searchMessages(String query);

    void clearChat();

    /** The cast of this conversation, for callers that ask for it as a call. */
    default Cast cast() {
        return getCast();
    }

    /** The conversation's thread, for callers that ask for it as a call. */
    default ConversationThread thread() {
        return getThread();
    }
}
