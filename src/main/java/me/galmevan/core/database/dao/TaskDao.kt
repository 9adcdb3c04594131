/*
 * ORMLite data access for Task rows keyed by a String id. It offers upsert, delete and lookup by
 * id, plus single-column updates.
 */
package me.galmevan.core.database.dao

import com.j256.ormlite.dao.BaseDaoImpl
import com.j256.ormlite.support.ConnectionSource
import me.galmevan.core.database.model.Task

class TaskDao(source: ConnectionSource) : BaseDaoImpl<Task, String>(source, Task::class.java) {

    fun saveTask(task: Task) {
        createOrUpdate(task)
    }

    fun deleteTask(id: String) {
        deleteById(id)
    }

    fun getTask(id: String): Task {
        return queryForId(id)
    }

    /**
     * The key is used as the column name. Returns the number of rows updated, which is 0 for an
     * unknown id.
     */
    fun updateTaskColumn(id: String, key: String, value: Any?): Int {
        val builder = updateBuilder().updateColumnValue(key, value)
        builder.where().idEq(id)
        return builder.update()
    }
}
