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
}
