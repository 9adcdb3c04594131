/*
 * Pairs a Task with a change kind: new, updated, status updated, removed or needToLoadTasks.
 */
package me.galmevan.core.util.events2

import me.galmevan.core.database.model.Task

class TaskEvent(val type: TaskEvent.TaskEventType, val task: Task) {
    enum class TaskEventType {
        updateTask,
        removeTask,
        newTask,
        updateStatusTask,
        needToLoadTasks,
    }
}
