/*
 * ORMLite DAO for the rows linking tasks to users. saveOnly writes one link row.
 * deleteByTaskIdOnly removes every link of a task with one DELETE filtered on the column that
 * TaskAssignee.TASK_ID names.
 */
package me.galmevan.core.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import me.galmevan.core.database.model.TaskAssignee;

/**
 * DAO for the task-to-user assignment rows, keyed by the assignment id.
 */
public final class TaskAssigneeDao extends BaseDaoImpl<TaskAssignee, String> {

    public TaskAssigneeDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, TaskAssignee.class);
    }

    /**
     * Inserts or overwrites only the assignment row; the User it points to is stored by id and is
     * not written here.
     */
    public void saveOnly(final TaskAssignee assignee) throws SQLException {
        createOrUpdate(assignee);
    }

    /**
     * Deletes only the assignment rows of the task (the users stay) and returns how many went.
     */
    public int deleteByTaskIdOnly(final String taskId) throws SQLException {
        final DeleteBuilder<TaskAssignee, String> deleteBuilder = deleteBuilder();
        // Only rows whose task column equals taskId are deleted. A task with no assignees gives 0
        // and raises no error.
        deleteBuilder.where().eq(TaskAssignee.TASK_ID, taskId);
        return deleteBuilder.delete();
    }
}
