package me.galmevan.app.mvp;

import java.util.List;

import app.chat.ChatScreen;
import me.galmevan.core.database.model.Task;

/**
 * This is base view interface to observe an {@link TaskListPresenter}.
 */
public interface TaskListView extends ChatScreen {

    /**
     * Receives the tasks to display.
     */
    void showTasks(final List<Task> tasks);

    /**
     * Reports a task total together with a done flag.
     */
    void updateEmptyState(final int visibility, final boolean isSearching);

    void loadTasks(final String query, final boolean markCompleted);

}
