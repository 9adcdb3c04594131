/*
 * Presenter contract that searches messages by query within a thread id, and selects a thread.
 */
package me.galmevan.app.chat.search;

import app.chat.Presenter;

public interface SearchPresenter extends Presenter<SearchView> {

    void searchMessages(String query, String threadId);

    void selectThread(String threadId);

}
