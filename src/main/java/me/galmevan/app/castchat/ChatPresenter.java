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

    /** Nothing to show: the cast has no announcement yet. */
    void onEmpty();

    /** The screen came to the front. */
    void onStart();

    /** The cast on screen, null while none is selected. */
    Cast getCurrentCast();

    /** A message of the conversation changed. */
    void onMessageUpdated(Message message);

    /** The thread the conversation shows from now on. */
    void setCurrentThread(ConversationThread thread);

    /** Reads the thread with this id, then shows it. */
    void fetchThread(String threadId);

    /** True once the thread a notification opened the screen for has been read. */
    boolean isFirebaseLoaded();

    /** A new message is being composed. */
    void clearComposer();

    /** Loads the page of messages around this one (loadType says why), then shows it. */
    void jumpToMessage(Message message, int loadType);

    /** Opens the thread, as openThread does. */
    default void open(ConversationThread thread) {
        openThread(thread);
    }

    /** Sends the composed message to the cast conversation. */
    default void sendChatMessage(me.galmevan.core.database.model.MessageBuilder builder) {
        submitMessage(builder);
    }

    /** Makes the message the cast's announcement. */
    default void announce(Message message) {
        sendChatMessage(message);
    }
}
