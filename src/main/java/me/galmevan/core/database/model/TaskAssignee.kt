/*
 * Links a task id to a User as a row of the task_assignee table.
 */
package me.galmevan.core.database.model

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import me.galmevan.core.util.StringUtils

@DatabaseTable(tableName = TaskAssignee.TABLE_NAME)
class TaskAssignee {

    // Task Assignees

    @DatabaseField(columnName = "_id", id = true)
    var id: String? = null
    @DatabaseField(columnName = TASK_ID) var taskId: String? = null
    @DatabaseField(columnName = USER, foreign = true, foreignAutoRefresh = true) var user: User? = null

    constructor()

    constructor(taskId: String, user: User) {
        // The key is StringUtils.secondHalf of the user id and StringUtils.firstHalf of the task
        // id, joined with a hyphen.
        this.id = String.format("%s-%s", StringUtils.secondHalf(user.id, "-"), StringUtils.firstHalf(taskId, "-"))
        this.taskId = taskId
        this.user = user
    }

    /**
     * Compares only user ids, so assignees of different tasks with the same user are equal; both
     * must have a user set.
     */
    override fun equals(other: Any?): Boolean {
        return user!!.id == (other as TaskAssignee).user!!.id
    }

    companion object {

        const val TABLE_NAME = "task_assignee"
        const val TASK_ID = "task_id"
        const val USER = "user"
    }
}
