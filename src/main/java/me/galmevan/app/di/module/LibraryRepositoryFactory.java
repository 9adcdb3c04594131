/*
 * Supplies an InvitePresenter built by ModuleComponent.provideInvitePresenter from a
 * ConversationRepository, a BoardRepository, a UserDao and a MessageRepository. get() resolves the
 * four providers on each call and passes them to the static provideLibraryRepository, which calls
 * the module and refuses a null result.
 */
package me.galmevan.app.di.module;

import javax.inject.Provider;

import me.galmevan.app.board.create.InvitePresenter;
import me.galmevan.core.database.board.BoardRepository;
import me.galmevan.core.database.repository.conversation.ConversationRepository;
import me.galmevan.core.database.repository.message.MessageRepository;
import me.galmevan.core.database.dao2.UserDao;

public final class LibraryRepositoryFactory implements dagger.internal.Factory<InvitePresenter> {
  private final ModuleComponent module;

  private final Provider<ConversationRepository> chatRepoProvider;

  private final Provider<BoardRepository> boardRepoProvider;

  /**
   * Supplies the UserDao, which comes third in the argument order to provideInvitePresenter, after
   * the board repository.
   */
  private final Provider<UserDao> userDaoProvider;

  private final Provider<MessageRepository> msgRepoProvider;

  public LibraryRepositoryFactory(
      ModuleComponent module,
      Provider<ConversationRepository> chatRepoProvider,
      Provider<BoardRepository> boardRepoProvider,
      Provider<UserDao> userDaoProvider,
      Provider<MessageRepository> msgRepoProvider) {
    this.module = module;
    this.chatRepoProvider = chatRepoProvider;
    this.boardRepoProvider = boardRepoProvider;
    this.userDaoProvider = userDaoProvider;
    this.msgRepoProvider = msgRepoProvider;
  }

  @Override
  public InvitePresenter get() {
    // Resolution runs in argument order, and a provider that throws prevents the later ones from
    // being queried.
    return provideLibraryRepository(
        module,
        chatRepoProvider.get(),
        boardRepoProvider.get(),
        userDaoProvider.get(),
        msgRepoProvider.get());
  }

  public static InvitePresenter provideLibraryRepository(
      ModuleComponent instance,
      ConversationRepository chatRepo,
      BoardRepository boardRepo,
      UserDao userDao,
      MessageRepository msgRepo) {
    // Throws a NullPointerException with the given message when the module returns null.
    return dagger.internal.Preconditions.checkNotNull(
        instance.provideInvitePresenter(chatRepo, boardRepo, userDao, msgRepo),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
