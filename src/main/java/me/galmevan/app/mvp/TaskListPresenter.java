/*
 * Presenter contract for a task list: paged, searchable loading by team, board and list, upcoming
 * tasks, task event subscriptions per position, and clearing the new-task flag.
 */
package me.galmevan.app.mvp;

import app.chat.Presenter;

public interface TaskListPresenter extends Presenter<TaskListView> {
    void clearNewTaskFlag();

    void loadTasks(final String teamId, final String boardId, final String q,
                   boolean pageEmpty, final int page, final long listId,
                   final boolean freqReload);

    void subscribeToTaskEvents(final int position);

    void loadUpcomingTasks();

    /**
     * Tells the presenter which list it serves (0 active, 1 completed).
     */
    void setStatus(final int status);
}
