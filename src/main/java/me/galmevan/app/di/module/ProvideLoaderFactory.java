/*
 * Supplies a BoardMemberPresenter from a BoardRepository and a UserDao. Both are resolved on each
 * get() and passed in that order to ModuleComponent.provideBoardMemberPresenter, and the result is
 * null-checked.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.galmevan.app.screen.board.admin.BoardMemberPresenter;
import me.galmevan.core.database.board.BoardRepository;
import me.galmevan.core.database.dao2.UserDao;

public final class ProvideLoaderFactory implements Factory<BoardMemberPresenter> {
  private final ModuleComponent module;

  private final Provider<BoardRepository> repositoryProvider;

  /**
   * UserDao here is the type DatabaseModule.createSyncStore returns, implemented by
   * UserRepositoryImpl.
   */
  private final Provider<UserDao> daoProvider;

  public ProvideLoaderFactory(
      ModuleComponent module,
      Provider<BoardRepository> repositoryProvider,
      Provider<UserDao> daoProvider) {
    // Only stores the providers; nothing is resolved until get().
    this.module = module;
    this.repositoryProvider = repositoryProvider;
    this.daoProvider = daoProvider;
  }

  @Override
  public BoardMemberPresenter get() {
    return provideBoardMemberPresenter(module, repositoryProvider.get(), daoProvider.get());
  }

  public static ProvideLoaderFactory create(
      ModuleComponent module,
      Provider<BoardRepository> repositoryProvider,
      Provider<UserDao> daoProvider) {
    return new ProvideLoaderFactory(module, repositoryProvider, daoProvider);
  }

  public static BoardMemberPresenter provideBoardMemberPresenter(ModuleComponent instance,
      BoardRepository repository, UserDao dao) {
    // checkNotNull rejects a null presenter with a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.provideBoardMemberPresenter(repository, dao), "Cannot return null from a non-@Nullable @Provides method");
  }
}
