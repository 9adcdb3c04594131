/*
 * ORMLite row linking a task, by its id, to one stored file; two rows count as equal when their
 * ids match.
 */
package me.galmevan.core.database.model

import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = TaskAttachment.TABLE_NAME)
class TaskAttachment {
    @DatabaseField(id = true, columnName = "_id")
    var id: String? = null

    /**
     * Only the file's key is kept in this column; foreignAutoRefresh loads the full StorageFile
     * whenever the row is read.
     */
    @DatabaseField(columnName = FILE, foreign = true, foreignAutoRefresh = true)
    var storageFile: StorageFile? = null

    @DatabaseField(columnName = TASK_ID)
    var taskId: String? = null

    override fun equals(o: Any?): Boolean {
        return id == (o as TaskAttachment).id
    }

    companion object {
        const val TABLE_NAME = "task_attachment"
        const val TASK_ID = "task_id"
        const val FILE = "file"
    }
}
