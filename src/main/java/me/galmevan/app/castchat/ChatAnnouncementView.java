package me.galmevan.app.castchat;

import app.chat.data.ConversationView;
import me.galmevan.core.database.model.ChatAnnouncement;

public interface ChatAnnouncementView extends ConversationView {
    void showAnnouncementList();

    /**
     * Both overrides restate methods from the ConversationView hierarchy with the same signature.
     */
    @Override
    void showAnnouncement(ChatAnnouncement announcement);

    @Override
    void hideKeyboard();

    void hideAnnouncement();

    /** The cast was loaded again: the conversation starts over. */
    void clearChat();

    /** The announcement was deleted on the server. */
    default void onAnnouncementDeleted() {
        removeAnnouncement();
    }
}
