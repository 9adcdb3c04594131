package me.galmevan.app.mvp;

import app.chat.ChatScreen;

/**
 * View side of TaskPresenter; it inherits everything from ChatScreen.
 */
public interface TaskView extends ChatScreen {

    /**
     * The team's members (loadMembers). Screens that pick no members have nothing to show.
     */
    default void showMembers(java.util.List<me.galmevan.core.database.model.User> users) {
    }

}
