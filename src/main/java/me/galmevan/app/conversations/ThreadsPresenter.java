/*
 * Presenter contract whose only member loads the conversation threads for its ThreadsView.
 */
package me.galmevan.app.conversations;

import app.chat.Presenter;

public interface ThreadsPresenter extends Presenter<ThreadsView> {

    void loadThreads();

}
