/*
 * Screen callbacks the task detail presenter drives: show a task, toggle its status, refresh a
 * checklist, close.
 */
package me.galmevan.app.mvp;

import app.chat.ChatScreen;
import me.galmevan.core.database.model.Task;
import me.galmevan.core.database.model.TaskChecklist;

public interface TaskDetailView extends ChatScreen {

    void toggleStatus();

    void showTask(final Task task);

    void closeScreen();

    void updateChecklist(final TaskChecklist checklist);
}
