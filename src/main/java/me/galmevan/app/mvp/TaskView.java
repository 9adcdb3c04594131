package me.galmevan.app.mvp;

import app.chat.ChatScreen;

/**
 * View side of TaskPresenter; it inherits everything from ChatScreen.
 */
public interface TaskView extends ChatScreen {

}
