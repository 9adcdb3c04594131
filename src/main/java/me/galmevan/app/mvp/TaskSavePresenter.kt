package me.galmevan.app.mvp

import app.chat.BasePresenter
import app.media.MediaStorage
import e.c.d0.c.AndroidSchedulers
import e.c.g0.Function
import e.c.m0.Schedulers
import e.c.z
import e.c.g0.Consumer
import me.galmevan.core.database.model.Task
import me.galmevan.core.database.repository.message.MessageRepository
import me.galmevan.core.database.repository.task.TaskRepository
import me.galmevan.core.network.model.request.TaskRequest
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.events.RxHelper
import java.io.File

class TaskSavePresenter(private val taskRepository: TaskRepository, messageRepository: MessageRepository, prefs: UserSessionManager,
                        mediaStorage: MediaStorage) : BasePresenter<TaskUploadView>(), TaskUploadPresenter {

    override var view: TaskUploadView? = super.view

    // Removes the temporary upload files once the task has been created
    private class DeleteTempFilesMapper(private val files: List<File>) : Function<Task, z<Task>> {
        /**
         * Returns the same task after deleting its files; missing files are skipped and failed
         * deletes are ignored.
         */
        override fun apply(task: Task): z<Task> {
            return z.b<Task> {
                files.forEach {
                    if (it.exists()) it.delete()
                }
                task
            }.b(Schedulers.b())
        }
    }

    override fun saveTask(task: TaskRequest, tasks: List<File>, metadata: List<File>, isEdit: Boolean) {
        if (isEdit.not()) {
            // Only the create path deletes the files in tasks; metadata files and the edit path
            // leave files in place.
            addDisposable(taskRepository.createTask(task, tasks, metadata)
                    .a(DeleteTempFilesMapper(tasks))
                    .a(AndroidSchedulers.a())
                    .b(RxHelper.boolSubscribeConsumer(getViewBase(), true, false))
                    .a(Consumer { t ->
                        getViewBase().hideLoading()
                        getViewBase().onTaskCreated(t)
                    }, RxHelper.errorConsumer(getViewBase())))
        } else {
            // In edit mode a null taskID sends nothing, and the view gets no callback at all.
            task.taskID?.let {
                addDisposable(taskRepository.submitTask(it, task, tasks, metadata)
                        .a(AndroidSchedulers.a())
                        .b(RxHelper.boolSubscribeConsumer(getViewBase(), true, false))
                        .a(Consumer { t ->
                            getViewBase().hideLoading()
                            getViewBase().onTaskUpdated(t)
                        }, RxHelper.errorConsumer(getViewBase())))
            }
        }

    }

}
