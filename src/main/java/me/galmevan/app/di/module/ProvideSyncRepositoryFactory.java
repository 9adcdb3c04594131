/*
 * Supplies the mvp TaskListPresenter by resolving a TaskRepository, a BoardRepository and a
 * UserSessionManager and passing them in that order to ModuleComponent.provideTaskListPresenter.
 * Each get() repeats the lookups and the module call, and the static helper does the same for
 * values already in hand.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.galmevan.app.mvp.TaskListPresenter;
import me.galmevan.core.database.board.BoardRepository;
import me.galmevan.core.database.repository.task.TaskRepository;
import me.galmevan.core.util.UserSessionManager;

public final class ProvideSyncRepositoryFactory implements Factory<TaskListPresenter> {
  private final ModuleComponent module;

  /**
   * TaskRepository is the type DatabaseModule.createCacheStore builds as TaskRepositoryImpl.
   */
  private final Provider<TaskRepository> repositoryProvider;

  /**
   * The 2 suffix marks position only; this provider yields the BoardRepository.
   */
  private final Provider<BoardRepository> repositoryProvider2;

  private final Provider<UserSessionManager> sessionManagerProvider;

  public ProvideSyncRepositoryFactory(
      ModuleComponent module,
      Provider<TaskRepository> repositoryProvider,
      Provider<BoardRepository> repositoryProvider2,
      Provider<UserSessionManager> sessionManagerProvider) {
    // Stores the providers only; nothing is resolved until get().
    this.module = module;
    this.repositoryProvider = repositoryProvider;
    this.repositoryProvider2 = repositoryProvider2;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public TaskListPresenter get() {
    return provideTaskListPresenter(module, repositoryProvider.get(), repositoryProvider2.get(), sessionManagerProvider.get());
  }

  public static ProvideSyncRepositoryFactory create(
      ModuleComponent module,
      Provider<TaskRepository> repositoryProvider,
      Provider<BoardRepository> repositoryProvider2,
      Provider<UserSessionManager> sessionManagerProvider) {
    return new ProvideSyncRepositoryFactory(module, repositoryProvider, repositoryProvider2, sessionManagerProvider);
  }

  public static TaskListPresenter provideTaskListPresenter(ModuleComponent instance,
      TaskRepository repository, BoardRepository repository2, UserSessionManager sessionManager) {
    // Throws NullPointerException with this message if the module returns null.
    return Preconditions.checkNotNull(instance.provideTaskListPresenter(repository, repository2, sessionManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
