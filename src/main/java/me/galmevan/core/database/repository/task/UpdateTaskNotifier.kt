/*
 * Passes each task through unchanged after posting it to the shared EventBus as an updateTask
 * event, so it can serve as an Rx map step.
 */
package me.galmevan.core.database.repository.task

import io.reactivex.functions.Function
import me.galmevan.core.database.model.Task
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.events2.TaskEvent.TaskEventType

object UpdateTaskNotifier : Function<Task, Task> {

    fun notifyTaskUpdated(task: Task): Task {
        EventBus.getInstance().post(TaskEventType.updateTask, task)
        return task
    }

    override fun apply(t: Task): Task = notifyTaskUpdated(t)
}
