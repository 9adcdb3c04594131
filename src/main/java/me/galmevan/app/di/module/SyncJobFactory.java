/*
 * Supplies an android-job Job by passing a ChatSocketManager, a ConversationRepository, a
 * MessageRepository, a UserSessionManager and a MediaStorage to
 * JobModule.provideMessageForwardJob. create() and the constructor capture the module and five
 * providers. get() resolves them on each call and routes through the static provideSyncJob, which
 * performs the null check.
 */
package me.galmevan.app.di.module;

import com.evernote.android.job.Job;

import javax.inject.Provider;

import me.galmevan.core.database.repository.conversation.ConversationRepository;
import me.galmevan.core.database.repository.message.MessageRepository;
import me.galmevan.core.util.UserSessionManager;
import app.media.MediaStorage;
import app.message.processor.ChatSocketManager;

public final class SyncJobFactory implements dagger.internal.Factory<Job> {
  private final JobModule jobModule;

  private final Provider<ChatSocketManager> apiProvider;

  /**
   * Supplies the ConversationRepository, passed as the chatRepo argument.
   */
  private final Provider<ConversationRepository> settingsProvider;

  private final Provider<MessageRepository> storeProvider;

  private final Provider<UserSessionManager> utilProvider;

  /**
   * Supplies the MediaStorage, passed last as the fileStore argument.
   */
  private final Provider<MediaStorage> clockProvider;

  public SyncJobFactory(
      JobModule jobModule,
      Provider<ChatSocketManager> apiProvider,
      Provider<ConversationRepository> settingsProvider,
      Provider<MessageRepository> storeProvider,
      Provider<UserSessionManager> utilProvider,
      Provider<MediaStorage> clockProvider) {
    this.jobModule = jobModule;
    this.apiProvider = apiProvider;
    this.settingsProvider = settingsProvider;
    this.storeProvider = storeProvider;
    this.utilProvider = utilProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public Job get() {
    // Providers are queried in argument order, and one that throws leaves the later ones
    // unqueried.
    return provideSyncJob(
        jobModule,
        apiProvider.get(),
        settingsProvider.get(),
        storeProvider.get(),
        utilProvider.get(),
        clockProvider.get());
  }

  public static SyncJobFactory create(
      JobModule jobModule,
      Provider<ChatSocketManager> apiProvider,
      Provider<ConversationRepository> settingsProvider,
      Provider<MessageRepository> storeProvider,
      Provider<UserSessionManager> utilProvider,
      Provider<MediaStorage> clockProvider) {
    // All five provider types differ, so a misplaced argument here fails to compile.
    return new SyncJobFactory(
        jobModule, apiProvider, settingsProvider, storeProvider, utilProvider, clockProvider);
  }

  public static Job provideSyncJob(
      JobModule instance,
      ChatSocketManager api,
      ConversationRepository chatRepo,
      MessageRepository msgRepo,
      UserSessionManager sessionManager,
      MediaStorage fileStore) {
    // A null job becomes a NullPointerException carrying the given message.
    return dagger.internal.Preconditions.checkNotNull(
        instance.provideMessageForwardJob(api, chatRepo, msgRepo, sessionManager, fileStore),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
