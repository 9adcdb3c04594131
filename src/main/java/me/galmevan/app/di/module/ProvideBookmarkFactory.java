/*
 * Supplies a BoardSettingsPresenter by resolving a ConversationRepository and a BoardRepository
 * and passing them, in that order, to ModuleComponent.provideBoardSettingsPresenter. Each get()
 * repeats the lookups, so whether two presenters share repositories depends on the providers given
 * to the constructor.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.galmevan.app.board.join.BoardSettingsPresenter;
import me.galmevan.core.database.board.BoardRepository;
import me.galmevan.core.database.repository.conversation.ConversationRepository;

public final class ProvideBookmarkFactory implements Factory<BoardSettingsPresenter> {
  private final ModuleComponent module;

  private final Provider<ConversationRepository> repositoryProvider;

  /**
   * The 2 suffix only separates this field from repositoryProvider. It holds the BoardRepository,
   * the second argument passed to the module.
   */
  private final Provider<BoardRepository> repositoryProvider2;

  public ProvideBookmarkFactory(
      ModuleComponent module,
      Provider<ConversationRepository> repositoryProvider,
      Provider<BoardRepository> repositoryProvider2) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
    this.repositoryProvider2 = repositoryProvider2;
  }

  @Override
  public BoardSettingsPresenter get() {
    return provideBoardSettingsPresenter(module, repositoryProvider.get(), repositoryProvider2.get());
  }

  public static ProvideBookmarkFactory create(
      ModuleComponent module,
      Provider<ConversationRepository> repositoryProvider,
      Provider<BoardRepository> repositoryProvider2) {
    return new ProvideBookmarkFactory(module, repositoryProvider, repositoryProvider2);
  }

  public static BoardSettingsPresenter provideBoardSettingsPresenter(ModuleComponent instance,
      ConversationRepository repository, BoardRepository repository2) {
    // A null from the module raises NullPointerException with this message instead of reaching the
    // caller.
    return Preconditions.checkNotNull(instance.provideBoardSettingsPresenter(repository, repository2), "Cannot return null from a non-@Nullable @Provides method");
  }
}
