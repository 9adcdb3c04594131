package me.galmevan.app.di.module;

import d.c.d_2;
import d.c.f_2;
import me.galmevan.app.mvp.TaskPresenter;
import me.galmevan.core.database.repository.task.TaskRepository;
import me.galmevan.core.database.team.TeamMemberRepository;
import me.galmevan.core.database.dao2.UserDao;

public final class ProvidesStoreFactory implements d_2<TaskPresenter> {
  /**
   * Named after a store, but it returns the TaskPresenter built by provideTaskPresenter from the
   * task and member repositories and UserDao.
   */
  public static TaskPresenter provideStore(ModuleComponent module,
      TaskRepository taskRepository, TeamMemberRepository teamMemberRepository, UserDao userDao) {
    TaskPresenter result =
        module.provideTaskPresenter(taskRepository, teamMemberRepository, userDao);
    return (TaskPresenter) f_2.a(result, "Cannot return null from a non-@Nullable @Provides method");
  }
}
