/*
 * Passes each task through unchanged after posting it to the shared EventBus as a newTask event,
 * so it can serve as an Rx map step.
 */
package me.galmevan.core.database.repository.task

import io.reactivex.functions.Function
import me.galmevan.core.database.model.Task
import me.galmevan.core.util.events.EventBus
import me.galmevan.core.util.events2.TaskEvent.TaskEventType

object NewTaskNotifier : Function<Task, Task> {

    fun notifyNewTask(task: Task): Task {
        EventBus.getInstance().post(TaskEventType.newTask, task)
        return task
    }

    override fun apply(t: Task): Task = notifyNewTask(t)
}
