/*
 * Keeps the local task tables in step with the task API. Each remote call runs on the io
 * scheduler, and observeOn then moves the mapping and DAO writes onto the database's own scheduler
 * before the result is emitted. Local writes happen only after the server call succeeds. The
 * create, update, status and removal calls then post a TaskEvent on the shared EventBus. Reads
 * either go straight to the local DAO or stream query rows from an ORMLite iterator as a Flowable.
 * All DAOs come from one DaoProvider scoped to the session's USER_ID.
 */
package me.galmevan.core.database.repository.task

import android.content.Context
import com.j256.ormlite.dao.CloseableIterator
import com.j256.ormlite.stmt.PreparedQuery
import com.j256.ormlite.stmt.QueryBuilder
import com.j256.ormlite.stmt.Where
import io.reactivex.BackpressureStrategy
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import me.galmevan.core.database.DaoProvider
import me.galmevan.core.database.DatabaseHelperImpl
import me.galmevan.core.database.dao.TaskAssigneeDao
import me.galmevan.core.database.dao.TaskAttachmentDao
import me.galmevan.core.database.dao.TaskChecklistDao
import me.galmevan.core.database.dao.TaskDao
import me.galmevan.core.database.dao.UserDao
import me.galmevan.core.database.mapper.ModelMapper
import me.galmevan.core.database.model.Task
import me.galmevan.core.database.model.TaskAssignee
import me.galmevan.core.database.model.User
import me.galmevan.core.network.model.request.TaskRequest
import me.galmevan.core.util.UserSessionManager
import me.galmevan.core.util.events.Emission
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.events2.TaskEvent.TaskEventType
import app.network.di.ApiService
import java.io.File
import java.sql.SQLException
import java.util.concurrent.Executor

class TaskRepositoryImpl(
    context: Context,
    private val apiService: ApiService,
    private val session: UserSessionManager
) : TaskRepository {

    private val database: DaoProvider = DatabaseHelperImpl.getInstance(context, session.getScopedString("USER_ID"))

    private val taskDao: TaskDao = database.taskDao
    private val assigneeDao: TaskAssigneeDao = database.appDao
    private val userDao: UserDao = database.userDao
    private val checklistDao: TaskChecklistDao = database.botDao
    private val attachmentDao: TaskAttachmentDao = database.taskAttachmentDao

    override fun getScheduler(): Scheduler = database.scheduler

    override fun getExecutor(): Executor = database.queryExecutor

    init {
        // Обращение ради побочного эффекта, результат не используется
        database.queryExecutor
    }

    /**
     * Loads one task from the server, maps it, and stores the task together with its assignee,
     * checklist and attachment rows; the stored model is what gets emitted. The !! on server.task
     * and on the userDao lookup throw inside map. A missing task body, or an assigner user not yet
     * stored locally, therefore ends the Single with an error before anything is saved.
     */
    override fun fetchTask(taskId: String): Single<Task> {
        return apiService.getTask(taskId)
            .subscribeOn(Schedulers.io())
            .observeOn(scheduler)
            .map { server ->
                val saved = ModelMapper.mapTask(server.task!!)
                saved.assignerUser = userDao[server.task!!.assignerUserID]!!
                val assignees = saved.assignees
                assignees?.forEach { assignee ->
                    assigneeDao.saveOnly(TaskAssignee(taskId, assignee))
                }
                saved.checklists?.forEach(checklistDao::put)
                // Вложения тоже запишем через @replaceDao
                saved.attachments?.forEach(attachmentDao::replaceDao)
                taskDao.saveTask(saved)
                saved
            }
    }

    override fun fetchTaskDetail(taskId: String): Single<Task> {
        // Reads only the local table, with no network call; in RxJava 2, if getTask returns null,
        // fromCallable signals a NullPointerException instead of emitting.
        return Single.fromCallable { taskDao.getTask(taskId) }
            .subscribeOn(Schedulers.io())
    }

    override fun submitNewTask(
        request: TaskRequest,
        images: List<File>,
        thumbnails: List<File>
    ): Single<Task> {
        // Creates the task on the server, then saves the mapped task locally first, so task.id
        // used for the assignee rows comes from the server response.
        return apiService.assignTask(request, images, thumbnails)
            .subscribeOn(Schedulers.io())
            .observeOn(scheduler)
            .map { server ->
                val saved = ModelMapper.mapTask(server)
                saved.assignerUser = userDao[server.assignerUserID]!!
                taskDao.saveTask(saved)
                saved
            }
            .flatMap { task ->
                Observable.fromIterable(request.assignees)
                    .subscribeOn(Schedulers.io())
                    .observeOn(scheduler)
                    .map { id ->
                        assigneeDao.saveOnly(TaskAssignee(task.id!!, User(id)))
                        task
                    }
                    .toList()
                    .map { task }
            }
            .map(NewTaskNotifier)
    }

    override fun updateTaskStatus(taskId: String, columnId: String, done: Boolean): Completable {
        // The server is called first. Only when that call completes is the checklist column's
        // status set locally, stored as 1 for done and 0 otherwise. On error the local row is left
        // as it was.
        return apiService.updateChecklistColumn(taskId, columnId, done)
            .ignoreElement()
            .subscribeOn(Schedulers.io())
            .observeOn(scheduler)
            .doOnComplete(Action {
                checklistDao.updateChecklistColumn(columnId, taskId, "status", if (done) 1 else 0)
            })
    }

    // API delete делается в saveTask(...)
    fun deleteTaskLocal(taskId: String) {
        // The SQLException is printed and swallowed, so the caller's completion callback still
        // goes on to delete assignees and post its event.
        try {
            taskDao.deleteTask(taskId)
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    override fun fetchTasks(
        direction: String,
        startId: String,
        endId: String,
        poll: Boolean,
        limit: Int,
        timeMillis: Long
    ): Single<List<Task>> {
        return apiService.getTasks(direction, startId, endId, poll, limit, timeMillis)
            .subscribeOn(Schedulers.io())
            .observeOn(scheduler)
            .map { response ->
                buildList {
                    // callBatchTasks runs all saves in one ORMLite batch; the null is only the
                    // Callable's required return value. Each task is added to the emitted list in
                    // response order. For example, a response with 3 items yields a 3-task list,
                    // each carrying isAssigner and isAssignee copied from its wrapper. Any !!
                    // failure aborts the whole mapping with an error.
                    taskDao.callBatchTasks {
                        response.data!!.forEach { server ->
                            val saved = ModelMapper.mapTask(server.task!!)
                            saved.assignerUser = userDao[server.task!!.assignerUserID]!!
                            saved.isAssigner = server.isAssigner
                            saved.isAssignee = server.isAssignee
                            taskDao.saveTask(saved)
                            saved.checklists?.forEach(checklistDao::put)
                            add(saved)
                        }
                        null
                    }
                }
            }
    }

    override fun submitTask(
        taskId: String,
        request: TaskRequest,
        images: List<File>,
        thumbnails: List<File>
    ): Single<Task> {
        return apiService.updateTask(taskId, request, images, thumbnails)
            .subscribeOn(Schedulers.io())
            .observeOn(scheduler)
            .map { server ->
                val saved = ModelMapper.mapTask(server)
                saved.assignerUser = userDao[server.assignerUserID]!!
                taskDao.saveTask(saved)
                // Existing assignee, checklist and attachment rows for taskId are cleared after
                // the save and written again from the response.
                assigneeDao.deleteByTaskIdOnly(taskId)
                checklistDao.removeByTaskId(taskId)
                attachmentDao.deleteByTaskId(taskId)
                saved.assignees?.forEach { assignee ->
                    assigneeDao.saveOnly(TaskAssignee(taskId, assignee))
                }
                saved.checklists?.forEach(checklistDao::put)
                saved.attachments?.forEach(attachmentDao::replaceDao)
                saved
            }
            .map(UpdateTaskNotifier)
    }

    override fun saveTaskWithSync(task: Task, done: Boolean): Completable {
        // Only after the server accepts is the in-memory task's status changed along with its row.
        // updateStatusTask then carries that same mutated object to subscribers.
        return apiService.updateTaskStatus(task.id, done)
            .ignoreElement()
            .subscribeOn(Schedulers.io())
            .observeOn(scheduler)
            .doOnComplete(Action {
                task.status = if (done) 1 else 0
                taskDao.updateTaskColumn(task.id!!, "status", if (done) 1 else 0)
                EventBus.getInstance().post(TaskEventType.updateStatusTask, task)
            })
    }

    override fun saveTask(task: Task): Completable {
        // Removes the task on the server. Only on completion are the local task row and its
        // assignee rows deleted and removeTask posted; an API error leaves local data untouched.
        return apiService.removeTask(task.id)
            .ignoreElement()
            .subscribeOn(Schedulers.io())
            .observeOn(scheduler)
            .doOnComplete(Action {
                // удаляем локально
                deleteTaskLocal(task.id!!)
                deleteAssigneesByTaskId(task.id!!)
                EventBus.getInstance().post(TaskEventType.removeTask, task)
            })
    }

    override fun observeTasks(limit: Long, offset: Long, ascending: Boolean): Flowable<Task> {
        // Selects rows with created_time below offset, sorted by created_time in the given
        // direction, at most limit rows. For example, offset 1000, limit 20 and ascending false
        // yield the 20 newest tasks created before 1000.
        return buildTaskFlowable(Function { session ->
            val boundary: Where<Task, String> = taskDao.queryBuilder().where().lt("created_time", offset)
            val builder: QueryBuilder<Task, String> = taskDao.queryBuilder()
                .limit(limit)
                .orderBy("created_time", ascending)
            builder.setWhere(boundary)
            builder.prepare()
        })
    }

    fun deleteAssigneesByTaskId(taskId: String) {
        try {
            assigneeDao.deleteByTaskIdOnly(taskId)
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    private fun buildTaskFlowable(queryFactory: Function<Emission, PreparedQuery<Task>>): Flowable<Task> {
        // Opens an ORMLite iterator for the prepared query and pushes each row to the subscriber,
        // turning an iteration exception into onError.
        return Flowable.create(FlowableOnSubscribe<Task> { emitter ->
            val iterator = taskDao.iterator(queryFactory.apply(Emission.MARBLE))
            // Registered before iterating, so cancelling the subscription closes the iterator
            // through TaskIteratorDisposable.
            emitter.setDisposable(newIteratorDisposable(iterator))
            try {
                while (iterator.hasNext()) {
                    emitter.onNext(iterator.next())
                }
            } catch (t: Exception) {
                emitter.onError(t)
            } finally {
                // The finally closes the iterator whether the loop ends normally or by error, so
                // the cursor is released even if nobody disposes.
                iterator.closeQuietly()
                emitter.onComplete()
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(scheduler)
    }

    private fun newIteratorDisposable(iterator: CloseableIterator<*>): Disposable = TaskIteratorDisposable(iterator)
}
