package me.galmevan.core.database.repository.task;

import e.c.b_2;
import e.c.g_2;
import e.c.z;

import java.io.File;
import java.util.List;

import me.galmevan.core.database.model.Task;
import me.galmevan.core.database.repository.BaseRepository;
import me.galmevan.core.network.model.request.TaskRequest;

public interface TaskRepository extends BaseRepository {

    /**
     * boardId is a long here, while every other board-scoped method takes it as a String.
     */
    g_2<Task> observeTasks(final long boardId, final long limitSize, final boolean storeLocally);

    z<List<Task>> fetchTasks(final String boardId, final String mainId, final String workId, final boolean archived, final int status, final long fol);

    /**
     * Same as submitNewTask plus an explicit boardId. Both file parameters are lists of File.
     */
    z<Task> submitTask(final String boardId, final TaskRequest taskRequest, final List<? extends File> files, final List<? extends File> uris);

    z<Task> submitNewTask(final TaskRequest taskRequest, final List<? extends File> files, final List<? extends File> uris);

    b_2 updateTaskStatus(final String boardId, final String folder, final boolean isArchive);

    b_2 saveTask(Task task);

    /**
     * Same as saveTask, with an updateSync flag added.
     */
    b_2 saveTaskWithSync(Task task, boolean updateSync);

    z<Task> fetchTask(final String id);

    z<Task> fetchTaskDetail(final String taskId);

}
