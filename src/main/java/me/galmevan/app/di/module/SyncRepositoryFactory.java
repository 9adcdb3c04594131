/*
 * Supplies a ThreadsPresenter by resolving nine dependencies and passing them to
 * ModuleComponent.provideThreadsPresenter. They are the conversation, team member, board and
 * message repositories, a UserDao, a CastService, a MediaStorage, a UserSessionManager and a
 * NotificationHelper. get() queries every provider on each call and routes the values through the
 * static provideSyncRepository, which calls the module and rejects a null result. Since the nine
 * types all differ, a mistake in argument order fails at compile time.
 */
package me.galmevan.app.di.module;

import javax.inject.Provider;

import me.galmevan.app.conversation.list.ThreadsPresenter;
import me.galmevan.core.database.board.BoardRepository;
import me.galmevan.core.database.cast.CastService;
import me.galmevan.core.database.repository.conversation.ConversationRepository;
import me.galmevan.core.database.repository.message.MessageRepository;
import me.galmevan.core.database.team.TeamMemberRepository;
import me.galmevan.core.database.dao2.UserDao;
import me.galmevan.core.util.NotificationHelper;
import me.galmevan.core.util.UserSessionManager;
import app.media.MediaStorage;

public final class SyncRepositoryFactory implements dagger.internal.Factory<ThreadsPresenter> {
  private final ModuleComponent module;

  private final Provider<ConversationRepository> chatRepoProvider;

  /**
   * Supplies the UserDao, second in the argument order.
   */
  private final Provider<UserDao> userDaoProvider;

  private final Provider<TeamMemberRepository> teamRepoProvider;

  private final Provider<BoardRepository> boardRepoProvider;

  private final Provider<CastService> castServiceProvider;

  /**
   * Supplies the MessageRepository, sixth in the argument order.
   */
  private final Provider<MessageRepository> msgRepoProvider;

  private final Provider<MediaStorage> fileStoreProvider;

  private final Provider<UserSessionManager> sessionManagerProvider;

  /**
   * Supplies the NotificationHelper, which is passed last to the module.
   */
  private final Provider<NotificationHelper> notifyProvider;

  public SyncRepositoryFactory(
      ModuleComponent module,
      Provider<ConversationRepository> chatRepoProvider,
      Provider<UserDao> userDaoProvider,
      Provider<TeamMemberRepository> teamRepoProvider,
      Provider<BoardRepository> boardRepoProvider,
      Provider<CastService> castServiceProvider,
      Provider<MessageRepository> msgRepoProvider,
      Provider<MediaStorage> fileStoreProvider,
      Provider<UserSessionManager> sessionManagerProvider,
      Provider<NotificationHelper> notifyProvider) {
    this.module = module;
    this.chatRepoProvider = chatRepoProvider;
    this.userDaoProvider = userDaoProvider;
    this.teamRepoProvider = teamRepoProvider;
    this.boardRepoProvider = boardRepoProvider;
    this.castServiceProvider = castServiceProvider;
    this.msgRepoProvider = msgRepoProvider;
    this.fileStoreProvider = fileStoreProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.notifyProvider = notifyProvider;
  }

  @Override
  public ThreadsPresenter get() {
    // All nine providers are queried left to right on every call, so building one presenter may
    // build or fetch each dependency. A provider that throws stops the rest.
    return provideSyncRepository(
        module,
        chatRepoProvider.get(),
        userDaoProvider.get(),
        teamRepoProvider.get(),
        boardRepoProvider.get(),
        castServiceProvider.get(),
        msgRepoProvider.get(),
        fileStoreProvider.get(),
        sessionManagerProvider.get(),
        notifyProvider.get());
  }

  public static ThreadsPresenter provideSyncRepository(
      ModuleComponent instance,
      ConversationRepository chatRepo,
      UserDao userDao,
      TeamMemberRepository teamRepo,
      BoardRepository boardRepo,
      CastService castService,
      MessageRepository msgRepo,
      MediaStorage fileStore,
      UserSessionManager sessionManager,
      NotificationHelper notify) {
    // Arguments reach provideThreadsPresenter in the same order as this method's parameters. A
    // null presenter throws a NullPointerException with the given message.
    return dagger.internal.Preconditions.checkNotNull(
        instance.provideThreadsPresenter(
            chatRepo,
            userDao,
            teamRepo,
            boardRepo,
            castService,
            msgRepo,
            fileStore,
            sessionManager,
            notify),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
