/*
 * Supplies the NotificationHelper by resolving a Context and five more dependencies and passing
 * them to ServiceModule.createService, which constructs a NotificationHelperImpl.
 * DatabaseModule.createFileStore takes a NotificationHelper, the type this factory supplies, among
 * its inputs. get() reads all six providers in field order each time. The static provideHelper
 * makes the same call with values already resolved.
 */
package me.galmevan.app.di.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.galmevan.core.database.board.BoardRepository;
import me.galmevan.core.database.repository.conversation.ConversationRepository;
import me.galmevan.core.database.repository.setting.SettingRepository;
import me.galmevan.core.database.repository.task.TaskRepository;
import me.galmevan.core.util.NotificationHelper;
import me.galmevan.core.util.UserSessionManager;

public final class ServiceProviderFactory implements Factory<NotificationHelper> {
  /**
   * Holds the ServiceModule instance itself rather than a Provider, so it is used directly and
   * never resolved.
   */
  private final ServiceModule databaseProvider;

  private final Provider<Context> contextProvider;

  private final Provider<ConversationRepository> conversationRepositoryProvider;

  /**
   * The setting repository comes third here, matching createService's parameters, while
   * NotificationHelperImpl takes it fifth.
   */
  private final Provider<SettingRepository> settingRepositoryProvider;

  /**
   * The session manager is fourth here; ServiceModule moves it to the last constructor argument.
   */
  private final Provider<UserSessionManager> userSessionManagerProvider;

  /**
   * BoardRepository is the type DatabaseModule.createGroupStore builds.
   */
  private final Provider<BoardRepository> boardRepositoryProvider;

  /**
   * TaskRepository is the type DatabaseModule.createCacheStore builds.
   */
  private final Provider<TaskRepository> taskRepositoryProvider;

  public ServiceProviderFactory(
      ServiceModule databaseProvider,
      Provider<Context> contextProvider,
      Provider<ConversationRepository> conversationRepositoryProvider,
      Provider<SettingRepository> settingRepositoryProvider,
      Provider<UserSessionManager> userSessionManagerProvider,
      Provider<BoardRepository> boardRepositoryProvider,
      Provider<TaskRepository> taskRepositoryProvider) {
    this.databaseProvider = databaseProvider;
    this.contextProvider = contextProvider;
    this.conversationRepositoryProvider = conversationRepositoryProvider;
    this.settingRepositoryProvider = settingRepositoryProvider;
    this.userSessionManagerProvider = userSessionManagerProvider;
    this.boardRepositoryProvider = boardRepositoryProvider;
    this.taskRepositoryProvider = taskRepositoryProvider;
  }

  @Override
  public NotificationHelper get() {
    return provideHelper(databaseProvider, contextProvider.get(), conversationRepositoryProvider.get(), settingRepositoryProvider.get(), userSessionManagerProvider.get(), boardRepositoryProvider.get(), taskRepositoryProvider.get());
  }

  public static ServiceProviderFactory create(
      ServiceModule databaseProvider,
      Provider<Context> contextProvider,
      Provider<ConversationRepository> conversationRepositoryProvider,
      Provider<SettingRepository> settingRepositoryProvider,
      Provider<UserSessionManager> userSessionManagerProvider,
      Provider<BoardRepository> boardRepositoryProvider,
      Provider<TaskRepository> taskRepositoryProvider) {
    return new ServiceProviderFactory(databaseProvider, contextProvider, conversationRepositoryProvider, settingRepositoryProvider, userSessionManagerProvider, boardRepositoryProvider, taskRepositoryProvider);
  }

  /**
   * Callers with resolved values can build the helper without the factory. The argument order must
   * follow createService, not NotificationHelperImpl's constructor.
   */
  public static NotificationHelper provideHelper(ServiceModule instance, Context context,
      ConversationRepository conversationRepository, SettingRepository settingRepository,
      UserSessionManager userSessionManager, BoardRepository boardRepository,
      TaskRepository taskRepository) {
    // createService returns the result of a constructor call, which Java never makes null, so this
    // NullPointerException check passes unless that method changes.
    return Preconditions.checkNotNull(instance.createService(context, conversationRepository, settingRepository, userSessionManager, boardRepository, taskRepository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
