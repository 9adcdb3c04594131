/*
 * ORMLite DAO for task attachment rows. replaceDao writes one attachment by id. deleteByTaskId
 * clears all of a task's attachments with one DELETE filtered on the column that
 * TaskAttachment.TASK_ID names.
 */
package me.galmevan.core.database.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

import me.galmevan.core.database.model.TaskAttachment;

/**
 * DAO for task attachment rows, keyed by the attachment id.
 */
public final class TaskAttachmentDao extends BaseDaoImpl<TaskAttachment, String> {

    public TaskAttachmentDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, TaskAttachment.class);
    }

    /**
     * Inserts a new attachment, or replaces the row with the same id.
     */
    public void replaceDao(final TaskAttachment attachment) throws SQLException {
        createOrUpdate(attachment);
    }

    /**
     * Deletes every attachment row of the task and returns how many went.
     */
    public int deleteByTaskId(final String taskId) throws SQLException {
        final DeleteBuilder<TaskAttachment, String> deleteBuilder = deleteBuilder();
        // Only rows whose task column equals taskId go; other tasks' attachments stay. A task
        // without attachments gives 0.
        deleteBuilder.where().eq(TaskAttachment.TASK_ID, taskId);
        return deleteBuilder.delete();
    }
}
