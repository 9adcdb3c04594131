/*
 * Feeds a TeamMemberRepository and a BoardRepository, in that order, into
 * ModuleComponent.provideBoardInfoPresenter and returns the result after a null check.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.galmevan.app.screen.board.admin.BoardInfoPresenter;
import me.galmevan.core.database.board.BoardRepository;
import me.galmevan.core.database.team.TeamMemberRepository;

/**
 * Builds a BoardInfoPresenter through ModuleComponent. It keeps no instance, so every get()
 * resolves both repositories and asks the module again.
 */
public final class ProvideRepositoryFactory implements Factory<BoardInfoPresenter> {
  private final ModuleComponent module;

  /**
   * Holds the TeamMemberRepository, the type DatabaseModule.createAccountStore builds as
   * TeamMemberRepositoryImpl.
   */
  private final Provider<TeamMemberRepository> repositoryProvider;

  /**
   * The 2 suffix only separates this field from the one above. It yields the BoardRepository,
   * which comes second in every argument list.
   */
  private final Provider<BoardRepository> repositoryProvider2;

  public ProvideRepositoryFactory(
      ModuleComponent module,
      Provider<TeamMemberRepository> repositoryProvider,
      Provider<BoardRepository> repositoryProvider2) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
    this.repositoryProvider2 = repositoryProvider2;
  }

  @Override
  public BoardInfoPresenter get() {
    return provideBoardInfoPresenter(module, repositoryProvider.get(), repositoryProvider2.get());
  }

  public static ProvideRepositoryFactory create(
      ModuleComponent module,
      Provider<TeamMemberRepository> repositoryProvider,
      Provider<BoardRepository> repositoryProvider2) {
    return new ProvideRepositoryFactory(module, repositoryProvider, repositoryProvider2);
  }

  /**
   * Callers with both repositories already resolved can use this method directly; the module's
   * result must not be null.
   */
  public static BoardInfoPresenter provideBoardInfoPresenter(ModuleComponent instance,
      TeamMemberRepository repository, BoardRepository repository2) {
    // checkNotNull throws NullPointerException with this message on a null result.
    return Preconditions.checkNotNull(instance.provideBoardInfoPresenter(repository, repository2), "Cannot return null from a non-@Nullable @Provides method");
  }
}
