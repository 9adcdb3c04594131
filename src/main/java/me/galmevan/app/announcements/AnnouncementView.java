package me.galmevan.app.announcements;

import app.chat.Presenter;
import app.chat.data.ChatView;

import java.util.List;

import me.galmevan.core.database.model.Message;
import me.galmevan.core.database.model.TeamMember;

/**
 * Extends both ChatView and Presenter<AnnouncementPresenter2>, so implementers must satisfy both
 * contracts.
 */
public interface AnnouncementView extends ChatView, Presenter<AnnouncementPresenter2> {

    void showTitle2(String activity);

    void showAnnouncement(Message announcement);

    void showAnnouncements(List<Message> messages);

    void showPinnedAnnouncements(List<Message> announcements);

    void showLoading();

    void hideLoading();

    void showEmptyAnnouncements();

    void showToast(String status);

    TeamMember getCurrentMember();

    /**
     * A message of the thread changed and is to be stored and shown again.
     */
    void updateMessage(Message message);

    /** True once the thread the screen was opened for has been read from the store. */
    boolean isSynced();

    /** The thread the conversation shows from now on. */
    void setThread(me.galmevan.core.database.model.ConversationThread thread);

    /** Reads the stored thread with this id and makes it the conversation's thread. */
    void loadThread(String threadId);

    /** The id of the thread on screen; null when the screen has none. */
    void setThreadId(String threadId);

    /** The owner closed the announcement with this id. */
    void markRead(String announcementId);

    /** Loads the page of messages around this one, then shows it; source names the jump. */
    void fetchMessage(Message message, String source);

    /** Sends the composed message. */
    default void sendMessage(me.galmevan.core.database.model.MessageBuilder builder) {
        submitMessage(builder);
    }

    /** Makes the message the thread's announcement, as showAnnouncement does. */
    default void announce(Message message) {
        showAnnouncement(message);
    }
}
