/*
 * Stores checklist items for tasks in an ORMLite table keyed by a Long id. Its helpers insert an
 * item, upsert one, change one column of a single item, or delete every item of a task. Each call
 * runs synchronously on the caller's thread, and database errors surface as SQLException.
 */
package me.galmevan.core.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import me.galmevan.core.database.model.TaskChecklist;

public final class TaskChecklistDao extends BaseDaoImpl<TaskChecklist, Long> {

    public TaskChecklistDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, TaskChecklist.class);
    }

    /**
     * createIfNotExists looks the item up by its id and inserts it only when no row has that id.
     * The object it hands back, stored or newly created, is dropped here.
     */
    public void addIfMissing(final TaskChecklist taskChecklist) throws SQLException {
        createIfNotExists(taskChecklist);
    }

    /**
     * Inserts the checklist item, or overwrites the row with the same id.
     */
    public void put(final TaskChecklist taskChecklist) throws SQLException {
        createOrUpdate(taskChecklist);
    }

    /**
     * Sets one named column on the rows whose _id and task_id both match, and returns how many
     * rows changed, so zero means nothing matched.
     */
    public int updateChecklistColumn(final String id, final String taskId, final String columnName, final Object newValue) throws SQLException {
        final UpdateBuilder<TaskChecklist, Long> updateBuilder = updateBuilder();
        updateBuilder.updateColumnValue(columnName, newValue);
        updateBuilder.where().eq("_id", id).and().eq("task_id", taskId);
        return updateBuilder.update();
    }

    /**
     * Deletes every checklist item with this task_id in one statement and returns the count
     * removed, which is zero when the task had none.
     */
    public int removeByTaskId(final String taskId) throws SQLException {
        DeleteBuilder<TaskChecklist, Long> _deleteBuilder = deleteBuilder();
        _deleteBuilder.where().eq("task_id", taskId);
        return delete(_deleteBuilder.prepare());
    }

}
