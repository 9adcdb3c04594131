package me.galmevan.app.conversation.list;

import app.chat.Presenter;

/**
 * Presenter for the thread list, with refresh, load-more and search actions.
 */
public interface ThreadsPresenter extends Presenter<ThreadsView> {
    void refreshThreads();

    void onLoadMore();

    void openSearch();

    /**
     * Loads the stored threads into the view.
     */
    void loadThreads();
}
