/*
 * Declares task reads, submissions and saves as RxJava Flowable, Single and Completable values, so
 * none of these methods declares a checked exception.
 */
package me.galmevan.core.database.repository.task;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Single;

import java.io.File;
import java.util.List;

import me.galmevan.core.database.model.Task;
import me.galmevan.core.database.repository.BaseRepository;
import me.galmevan.core.network.model.request.TaskRequest;

public interface TaskRepository extends BaseRepository {

    /**
     * Takes boardId as a long, whereas the other methods here take board ids as String.
     */
    Flowable<Task> observeTasks(final long boardId, final long limitSize, final boolean storeLocally);

    Single<List<Task>> fetchTasks(final String boardId, final String mainId, final String workId, final boolean archived, final int status, final long fol);

    /**
     * Its parameters are those of submitNewTask plus a leading board id; files and uris are both
     * lists of File or a subtype of it.
     */
    Single<Task> submitTask(final String boardId, final TaskRequest taskRequest, final List<? extends File> files, final List<? extends File> uris);

    Single<Task> submitNewTask(final TaskRequest taskRequest, final List<? extends File> files, final List<? extends File> uris);

    Completable updateTaskStatus(final String boardId, final String folder, final boolean isArchive);

    Completable saveTask(Task task);

    /**
     * Takes saveTask's argument plus an updateSync flag.
     */
    Completable saveTaskWithSync(Task task, boolean updateSync);

    Single<Task> fetchTask(final String id);

    Single<Task> fetchTaskDetail(final String taskId);

}
