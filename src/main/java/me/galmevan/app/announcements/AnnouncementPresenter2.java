package me.galmevan.app.announcements;

import app.chat.data.ConversationView;

/**
 * Declares nothing itself; every member comes from ConversationView.
 */
public interface AnnouncementPresenter2 extends ConversationView {

    /**
     * Redraws the whole message list.
     */
    void refreshList();

    /**
     * Closes the screen.
     */
    void finish();
}
