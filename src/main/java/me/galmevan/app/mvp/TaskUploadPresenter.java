/*
 * Presenter contract for saving a task request along with its attachment and image files, where
 * the edit flag tells a new task from an update.
 */
package me.galmevan.app.mvp;

import java.io.File;
import java.util.List;

import app.chat.Presenter;
import me.galmevan.core.network.model.request.TaskRequest;

public interface TaskUploadPresenter extends Presenter<TaskUploadView> {
    void saveTask(TaskRequest request,
                    List<? extends File> attachments,
                    List<? extends File> images,
                    boolean edit);
}
