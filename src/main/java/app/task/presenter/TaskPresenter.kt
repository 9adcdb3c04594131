/*
 * Presenter for the task detail screen. Each action starts a repository call, registers it with
 * addDisposable, and signals progress on subscribe through RxHelper. On success it hides progress
 * and tells the view what changed, and errors go to RxHelper.onError. Results arrive on the
 * Android main thread, and only the checklist update is also moved to the io scheduler here. A
 * checklist item's local status changes only after the repository call completes, through
 * ChecklistToggler.
 */
package app.task.presenter

import app.chat.BasePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers
import me.galmevan.app.mvp.TaskDetailPresenter
import me.galmevan.app.mvp.TaskDetailView
import me.galmevan.core.database.board.BoardRepository
import me.galmevan.core.database.dao2.UserDao
import me.galmevan.core.database.model.Board
import me.galmevan.core.database.model.Task
import me.galmevan.core.database.model.TaskChecklist
import me.galmevan.core.database.repository.task.TaskRepository
import me.galmevan.core.util.events.RxHelper

class TaskPresenter(
        private val boardRepository: BoardRepository,
        private val taskRepository: TaskRepository,
        private val userRepository: UserDao) : BasePresenter<TaskDetailView>(), TaskDetailPresenter {

    override fun loadTask(taskId: String) {
        addDisposable(taskRepository.fetchTask(taskId)
                .doOnSubscribe(RxHelper.boolSubscribeConsumer(getViewBase(), true, false))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ task ->
                    getViewBase().hideProgress()
                    getViewBase().showTask(task)
                }, RxHelper.onError(getViewBase())))
    }

    /**
     * sync is passed straight to the repository. The view toggles its status display only once the
     * save completes, so a failed save leaves the display as it was.
     */
    override fun updateTask(task: Task, sync: Boolean) {
        addDisposable(taskRepository.saveTaskWithSync(task, sync)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(RxHelper.boolSubscribeConsumer(getViewBase(), true, false))
                .subscribe({
                    getViewBase().hideProgress()
                    getViewBase().toggleStatus()
                }, RxHelper.onError(getViewBase()))
        )
    }

    override fun removeTask(task: Task) {
        // Removal here is a plain saveTask of the task as the caller prepared it, and the screen
        // closes only after that save completes.
        addDisposable(taskRepository.saveTask(task)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(RxHelper.boolSubscribeConsumer(getViewBase(), true, false))
                .subscribe({
                    getViewBase().hideProgress()
                    getViewBase().closeScreen()
                }, RxHelper.onError(getViewBase()))
        )
    }


    override fun toggleChecklist(checklist: TaskChecklist) {
        val taskId = checklist.taskId
        // Both the task id and the checklist id must be non-null. If either is null, nothing is
        // sent and no progress is shown.
        taskId?.let {
            // The flag sent is checklist.status == 0, so an item with status 0 is sent as true and
            // any other status as false.
            checklist.id?.let { id ->
                addDisposable(taskRepository.updateTaskStatus(taskId, id, checklist.status == 0)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(RxHelper.boolSubscribeConsumer(getViewBase(), true, false))
                        .subscribe(ChecklistToggler(taskId, this, checklist), RxHelper.onError(getViewBase()))
                )
            }
        }
    }

    override fun setBoard(board: Board) {
        // Called directly on the caller's thread, with no progress display and no error reporting
        // through the view.
        boardRepository.insertBoard(board)
    }

    /**
     * Runs on completion and flips the very checklist object the caller passed: 0 becomes 1, and
     * any other value, such as 1 or 2, becomes 0, which matches the flag sent to the repository.
     */
    private class ChecklistToggler
    constructor(taskId: String, private val presenter: TaskPresenter, private val checklist: TaskChecklist)
        : Action {

        override fun run() {
            checklist.status = if (checklist.status == 0) 1 else 0
            presenter.getViewBase().hideProgress()
            presenter.getViewBase().updateChecklist(checklist)
        }
    }

    /**
     * Editing is allowed when the cached user equals the task's assigner. If reading the cached
     * user throws, the result falls back to true, so the view permits editing.
     */
    override fun canEdit(task: Task): Boolean {
        return try {
            userRepository.getCachedUser() == task.assignerUser
        } catch (e: Exception) {
            true
        }
    }
}
