/*
 * Presents task lists to a TaskListView, loading them from TaskRepository and reloading when task
 * events arrive on the shared EventBus. setStatus sets up the event subscription, after which any
 * task event asks the view to reload. An empty result leaves the view alone in loadUpcomingTasks
 * but switches it to its empty state in loadTasks.
 */
package me.galmevan.app.mvp

import app.chat.BasePresenter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import me.galmevan.core.database.board.BoardRepository
import me.galmevan.core.database.repository.task.TaskRepository
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.events.RxHelper
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.events2.TaskEvent

class TaskListPresenter2(private val taskRepository: TaskRepository, boardRepository: BoardRepository,
                        private val prefs: UserSessionManager) : BasePresenter<TaskListView>(),
    TaskListPresenter {

    override var view: TaskListView? = super.view

    companion object {
        val sortCreatedTime = "created_time"
        val sortDueDate = "due_date"
        val filterByMe = "by_me"
        val filterToMe = "to_me"
    }

    /**
     * Only the stored flag is cleared; the view is not told.
     */
    override fun clearNewTaskFlag() {
        prefs.putScopedBoolean("HAS_NEW_TASK_STATE", false)
    }

    /**
     * Each call adds a new subscription and nothing here disposes an earlier one, so calling it
     * twice makes every event trigger two reloads.
     */
    override fun subscribeToTaskEvents(position: Int) {
        addDisposable(EventBus.consumerInstance().consumeTaskEvent()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ taskEvent ->
                    onTaskEvent(position, taskEvent)
                }, Consumer<Throwable> {
                    RxHelper.errorConsumer(getViewBase()).accept(it)
                }))
    }

    override fun loadUpcomingTasks() {
        // The second argument is the current time plus 10000 milliseconds, so a current time of
        // 1,000,000 becomes 1,010,000. An empty list produces no view call at all, so the view
        // keeps whatever it showed before.
        addDisposable(taskRepository.observeTasks(100000, System.currentTimeMillis() + (10000).toLong(), true)
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { tasks ->
                    if (tasks.size > 0) {
                        getViewBase().showTasks(tasks)
                    }
                }, RxHelper.errorConsumer(getViewBase())))
    }

    override fun loadTasks(teamId: String, boardId: String?, tab: String?, includeSub: Boolean, tZone: Int, filterType: Long, loadReadNotifications: Boolean) {
        addDisposable(taskRepository.fetchTasks(teamId, boardId, tab, includeSub, tZone, filterType)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(RxHelper.boolSubscribeConsumer(getViewBase(), false, false))
                .subscribe(Consumer { tasks ->
                    if (tasks.size > 0) getViewBase().showTasks(tasks)
                    else {
                        // Unlike loadUpcomingTasks, an empty result here switches the view to its
                        // empty state, passing loadReadNotifications through.
                        getViewBase().updateEmptyState(0, loadReadNotifications)
                    }
                }, RxHelper.errorConsumer(getViewBase())))
    }

    /**
     * From now on every task event reloads the list of this status.
     */
    override fun setStatus(status: Int) {
        subscribeToTaskEvents(status)
    }

    private fun onTaskEvent(position: Int, taskEvent: TaskEvent) {
        // Every event, whatever its type, triggers the same full reload with an empty string and
        // false.
        getViewBase().loadTasks("", false)
    }
}
