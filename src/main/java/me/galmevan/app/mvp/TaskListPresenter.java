package me.galmevan.app.mvp;

import app.chat.Presenter;

/**
 * Presenter behind a paged task list.
 */
public interface TaskListPresenter extends Presenter<TaskListView> {
    void refreshTasks();

    /**
     * Query filters and paging state in one call; listId is a long while page is an int.
     */
    void loadTasks(final String teamId, final String boardId, final String q,
                   boolean pageEmpty, final int page, final long listId,
                   final boolean freqReload);

    void selectPage(final int page);

    void loadMore();
}
