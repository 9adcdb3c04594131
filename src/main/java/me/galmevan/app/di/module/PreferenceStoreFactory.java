/*
 * Supplies a TaskUploadPresenter by resolving a TaskRepository, a BoardRepository, a
 * ConversationRepository, a MessageRepository, a UserSessionManager and a MediaStorage. It passes
 * them to ModuleComponent.provideTaskUploadPresenter. get() queries the six providers on every
 * call and hands the values to the static providePreferenceStore, which calls the module and
 * throws a NullPointerException on a null result.
 */
package me.galmevan.app.di.module;

import javax.inject.Provider;

import me.galmevan.app.mvp.TaskUploadPresenter;
import me.galmevan.core.database.board.BoardRepository;
import me.galmevan.core.database.repository.conversation.ConversationRepository;
import me.galmevan.core.database.repository.message.MessageRepository;
import me.galmevan.core.database.repository.task.TaskRepository;
import me.galmevan.core.util.UserSessionManager;
import app.media.MediaStorage;

public final class PreferenceStoreFactory implements dagger.internal.Factory<TaskUploadPresenter> {
  private final ModuleComponent module;

  private final Provider<TaskRepository> taskRepositoryProvider;

  /**
   * Supplies the BoardRepository, second in the argument order.
   */
  private final Provider<BoardRepository> repoProvider;

  private final Provider<ConversationRepository> chatRepositoryProvider;

  private final Provider<MessageRepository> msgRepoProvider;

  private final Provider<UserSessionManager> sessionManagerProvider;

  /**
   * Supplies the MediaStorage, which is passed last to the module.
   */
  private final Provider<MediaStorage> fileStoreProvider;

  public PreferenceStoreFactory(
      ModuleComponent module,
      Provider<TaskRepository> taskRepositoryProvider,
      Provider<BoardRepository> repoProvider,
      Provider<ConversationRepository> chatRepositoryProvider,
      Provider<MessageRepository> msgRepoProvider,
      Provider<UserSessionManager> sessionManagerProvider,
      Provider<MediaStorage> fileStoreProvider) {
    this.module = module;
    this.taskRepositoryProvider = taskRepositoryProvider;
    this.repoProvider = repoProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.msgRepoProvider = msgRepoProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.fileStoreProvider = fileStoreProvider;
  }

  @Override
  public TaskUploadPresenter get() {
    // Each provider is queried in field order. Whether repeated calls yield shared or new
    // dependencies depends on the providers given to the constructor.
    return providePreferenceStore(
        module,
        taskRepositoryProvider.get(),
        repoProvider.get(),
        chatRepositoryProvider.get(),
        msgRepoProvider.get(),
        sessionManagerProvider.get(),
        fileStoreProvider.get());
  }

  public static TaskUploadPresenter providePreferenceStore(
      ModuleComponent instance,
      TaskRepository taskRepository,
      BoardRepository repo,
      ConversationRepository chatRepository,
      MessageRepository msgRepo,
      UserSessionManager sessionManager,
      MediaStorage fileStore) {
    // Arguments reach provideTaskUploadPresenter in the same order as the parameters of
    // providePreferenceStore.
    return dagger.internal.Preconditions.checkNotNull(
        instance.provideTaskUploadPresenter(
            taskRepository, repo, chatRepository, msgRepo, sessionManager, fileStore),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
