/*
 * ORMLite row for one checklist item of a task, holding a status number, a description and the
 * task's id, keyed by a string id.
 */
package me.galmevan.core.database.model

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = TaskChecklist.TABLE_NAME)
class TaskChecklist {
    @DatabaseField
    var status = 0

    @DatabaseField(columnName = TASK_ID)
    var taskId: String? = null

    @DatabaseField(id = true, columnName = "_id")
    var id = ""

    @DatabaseField
    var description: String = ""

    /**
     * ORMLite uses the no-argument constructor to build rows it reads back.
     */
    constructor() {}
    constructor(id: String) {
        this.id = id
    }

    /**
     * Equality looks at id only, so a changed status or description keeps items equal.
     */
    override fun equals(o: Any?): Boolean {
        return id == (o as TaskChecklist).id
    }

    companion object {
        const val TABLE_NAME = "task_check_list"
        const val TASK_ID = "task_id"
        const val STATUS = "status"
        const val DESCRIPTION = "description"
    }
}
