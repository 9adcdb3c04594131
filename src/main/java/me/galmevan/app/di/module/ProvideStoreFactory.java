/*
 * Supplies a BoardSearchPresenter by resolving a BoardRepository and a UserSessionManager and
 * passing them, in that order, to ModuleComponent.provideBoardSearchPresenter.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.galmevan.app.board.list.BoardSearchPresenter;
import me.galmevan.core.database.board.BoardRepository;
import me.galmevan.core.util.UserSessionManager;

public final class ProvideStoreFactory implements Factory<BoardSearchPresenter> {
  private final ModuleComponent module;

  /**
   * BoardRepository is the type DatabaseModule.createGroupStore builds, a BoardRepositoryImpl.
   */
  private final Provider<BoardRepository> repositoryProvider;

  private final Provider<UserSessionManager> sessionManagerProvider;

  public ProvideStoreFactory(
      ModuleComponent module,
      Provider<BoardRepository> repositoryProvider,
      Provider<UserSessionManager> sessionManagerProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
    this.sessionManagerProvider = sessionManagerProvider;
  }

  @Override
  public BoardSearchPresenter get() {
    // Both providers are called on every invocation; the providers passed in decide whether they
    // return shared instances.
    return provideBoardSearchPresenter(module, repositoryProvider.get(), sessionManagerProvider.get());
  }

  public static ProvideStoreFactory create(ModuleComponent module,
      Provider<BoardRepository> repositoryProvider,
      Provider<UserSessionManager> sessionManagerProvider) {
    return new ProvideStoreFactory(module, repositoryProvider, sessionManagerProvider);
  }

  public static BoardSearchPresenter provideBoardSearchPresenter(ModuleComponent instance,
      BoardRepository repository, UserSessionManager sessionManager) {
    // checkNotNull throws NullPointerException with this message if the module yields null.
    return Preconditions.checkNotNull(instance.provideBoardSearchPresenter(repository, sessionManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
