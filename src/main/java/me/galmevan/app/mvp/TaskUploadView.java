/*
 * Screen callbacks for a task once a save creates or updates it.
 */
package me.galmevan.app.mvp;

import app.chat.ChatScreen;
import me.galmevan.core.database.model.Task;

public interface TaskUploadView extends ChatScreen {

    void onTaskSaved(Task task);

    void onTaskUpdated(Task task);
}
