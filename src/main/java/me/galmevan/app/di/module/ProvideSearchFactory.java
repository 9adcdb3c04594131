/*
 * Resolves a SettingRepository, a ConversationRepository and a BoardRepository on each get() and
 * passes them in that order to ModuleComponent.provideBoardPresenter. The presenter produced is
 * the chat.detail BoardPresenter. It is a different class from the boardchat BoardPresenter that
 * ProvidePresenterFactory supplies through a sixteen-argument overload of the same module method.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.galmevan.app.chat.detail.BoardPresenter;
import me.galmevan.core.database.board.BoardRepository;
import me.galmevan.core.database.repository.conversation.ConversationRepository;
import me.galmevan.core.database.repository.setting.SettingRepository;

/**
 * Supplies a BoardPresenter through the module's provideBoardPresenter. The helper below
 * is named provideBoardPresenter, like the module method it calls.
 */
public final class ProvideSearchFactory implements Factory<BoardPresenter> {
  private final ModuleComponent module;

  /**
   * The SettingRepository leads the argument list here. The number suffixes on the fields that
   * follow mark position, not type.
   */
  private final Provider<SettingRepository> repositoryProvider;

  private final Provider<ConversationRepository> repositoryProvider2;

  private final Provider<BoardRepository> repositoryProvider3;

  public ProvideSearchFactory(
      ModuleComponent module,
      Provider<SettingRepository> repositoryProvider,
      Provider<ConversationRepository> repositoryProvider2,
      Provider<BoardRepository> repositoryProvider3) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
    this.repositoryProvider2 = repositoryProvider2;
    this.repositoryProvider3 = repositoryProvider3;
  }

  @Override
  public BoardPresenter get() {
    return provideBoardPresenter(module, repositoryProvider.get(), repositoryProvider2.get(), repositoryProvider3.get());
  }

  public static ProvideSearchFactory create(
      ModuleComponent module,
      Provider<SettingRepository> repositoryProvider,
      Provider<ConversationRepository> repositoryProvider2,
      Provider<BoardRepository> repositoryProvider3) {
    return new ProvideSearchFactory(module, repositoryProvider, repositoryProvider2, repositoryProvider3);
  }

  /**
   * All three values are passed on as given; none of them is checked, only the presenter the
   * module returns.
   */
  public static BoardPresenter provideBoardPresenter(ModuleComponent instance,
      SettingRepository repository, ConversationRepository repository2, BoardRepository repository3) {
    // A null result becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideBoardPresenter(repository, repository2, repository3), "Cannot return null from a non-@Nullable @Provides method");
  }
}
