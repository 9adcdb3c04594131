package me.galmevan.app.mvp;

import app.chat.Presenter;
import me.galmevan.core.database.model.Board;
import me.galmevan.core.database.model.Task;
import me.galmevan.core.database.model.TaskChecklist;

/**
 * A view should implement {@link TaskDetailView} to be observed.
 */
public interface TaskDetailPresenter extends Presenter<TaskDetailView> {
    /**
     * The task is removed on the server first, then locally.
     */
    void removeTask(final Task task);

    void setBoard(final Board board);

    void updateTask(final Task task, final boolean tradable);

    void toggleChecklist(final TaskChecklist model);

    /**
     * Lets the view ask whether the given task may be edited before it offers editing.
     */
    boolean canEdit(final Task task);

    void loadTask(final String taskId);
}
