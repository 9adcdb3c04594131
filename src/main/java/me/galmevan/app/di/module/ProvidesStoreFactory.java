/*
 * Obtains a TaskPresenter from ModuleComponent.provideTaskPresenter and rejects a null result.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.galmevan.app.mvp.TaskPresenter;
import me.galmevan.core.database.repository.task.TaskRepository;
import me.galmevan.core.database.team.TeamMemberRepository;
import me.galmevan.core.database.dao2.UserDao;

public final class ProvidesStoreFactory {
  public static TaskPresenter provideStore(ModuleComponent module,
      TaskRepository taskRepository, TeamMemberRepository teamMemberRepository, UserDao userDao) {
    TaskPresenter result =
        module.provideTaskPresenter(taskRepository, teamMemberRepository, userDao);
    // A null result throws NullPointerException with this message, so callers never receive null.
    return (TaskPresenter) Preconditions.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
  }
}
