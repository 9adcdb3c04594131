/*
 * Submits a task with its attached files, either as a new task or as an update of an existing one,
 * and reports the saved Task to a TaskUploadView. New tasks are chained through
 * DeleteTempFilesMapper, so the files in the tasks list are removed only after the repository
 * succeeds. Updates skip that cleanup step.
 */
package me.galmevan.app.mvp

import app.chat.BasePresenter
import app.media.MediaStorage
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import io.reactivex.Single
import io.reactivex.functions.Consumer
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
    private class DeleteTempFilesMapper(private val files: List<File>) : Function<Task, Single<Task>> {
        /**
         * Deletes on the io scheduler and then emits the same Task unchanged. The boolean result
         * of delete is ignored, so a file that cannot be removed does not fail the chain.
         */
        override fun apply(task: Task): Single<Task> {
            return Single.fromCallable<Task> {
                files.forEach {
                    if (it.exists()) it.delete()
                }
                task
            }.subscribeOn(Schedulers.io())
        }
    }

    override fun saveTask(task: TaskRequest, tasks: List<File>, metadata: List<File>, isEdit: Boolean) {
        if (isEdit.not()) {
            // Only the tasks list is deleted afterwards; the metadata files stay in place. If
            // submission fails, the mapper never runs and nothing is deleted.
            addDisposable(taskRepository.submitNewTask(task, tasks, metadata)
                    .flatMap(DeleteTempFilesMapper(tasks))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(RxHelper.boolSubscribeConsumer(getViewBase(), true, false))
                    .subscribe(Consumer { t ->
                        getViewBase().hideLoading()
                        getViewBase().onTaskSaved(t)
                    }, RxHelper.errorConsumer(getViewBase())))
        } else {
            // An update needs taskID. When it is null nothing is subscribed, so no loading
            // indicator, callback or error reaches the view.
            task.taskID?.let {
                addDisposable(taskRepository.submitTask(it, task, tasks, metadata)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(RxHelper.boolSubscribeConsumer(getViewBase(), true, false))
                        .subscribe(Consumer { t ->
                            getViewBase().hideLoading()
                            getViewBase().onTaskUpdated(t)
                        }, RxHelper.errorConsumer(getViewBase())))
            }
        }

    }

}
