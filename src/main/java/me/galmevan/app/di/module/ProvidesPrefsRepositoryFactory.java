/*
 * Obtains a TaskDetailPresenter from ModuleComponent.provideTaskDetailPresenter and rejects a null
 * result.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.galmevan.app.mvp.TaskDetailPresenter;
import me.galmevan.core.database.board.BoardRepository;
import me.galmevan.core.database.repository.task.TaskRepository;
import me.galmevan.core.database.dao2.UserDao;

public final class ProvidesPrefsRepositoryFactory {
  public static TaskDetailPresenter provideSettingsRepository(ModuleComponent module,
      BoardRepository boardRepository, TaskRepository taskRepository,  UserDao userDao) {
    TaskDetailPresenter result =
        module.provideTaskDetailPresenter(boardRepository, taskRepository, userDao);
    // A null result from the module throws NullPointerException with this message instead of being
    // returned.
    return (TaskDetailPresenter) Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }
}
