package me.galmevan.app.announcements;

import app.chat.data.ConversationView;

/**
 * Declares nothing itself; every member comes from ConversationView.
 */
public interface AnnouncementPresenter2 extends ConversationView {

}
