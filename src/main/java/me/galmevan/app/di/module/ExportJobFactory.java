/*
 * Supplies an android-job Job by passing a MessageRepository, a ConversationRepository and a
 * NotificationHelper to JobModule.provideUpdateReadJob. create() and the constructor capture the
 * module and three providers. get() resolves them on each call and routes through the static
 * provideExportJob, which performs the null check.
 */
package me.galmevan.app.di.module;

import com.evernote.android.job.Job;

import javax.inject.Provider;

import me.galmevan.core.database.repository.conversation.ConversationRepository;
import me.galmevan.core.database.repository.message.MessageRepository;
import me.galmevan.core.util.NotificationHelper;

public final class ExportJobFactory implements dagger.internal.Factory<Job> {
  private final JobModule jobModule;

  private final Provider<MessageRepository> storeProvider;

  /**
   * Provides the ConversationRepository that provideExportJob receives as its second argument.
   */
  private final Provider<ConversationRepository> databaseProvider;

  private final Provider<NotificationHelper> utilProvider;

  public ExportJobFactory(
      JobModule jobModule,
      Provider<MessageRepository> storeProvider,
      Provider<ConversationRepository> databaseProvider,
      Provider<NotificationHelper> utilProvider) {
    this.jobModule = jobModule;
    this.storeProvider = storeProvider;
    this.databaseProvider = databaseProvider;
    this.utilProvider = utilProvider;
  }

  @Override
  public Job get() {
    // Providers are queried in argument order, and one that throws leaves the rest unqueried.
    return provideExportJob(
        jobModule, storeProvider.get(), databaseProvider.get(), utilProvider.get());
  }

  public static ExportJobFactory create(
      JobModule jobModule,
      Provider<MessageRepository> storeProvider,
      Provider<ConversationRepository> databaseProvider,
      Provider<NotificationHelper> utilProvider) {
    return new ExportJobFactory(jobModule, storeProvider, databaseProvider, utilProvider);
  }

  public static Job provideExportJob(
      JobModule instance,
      MessageRepository msgRepo,
      ConversationRepository chatRepo,
      NotificationHelper notify) {
    // A null job from the module is turned into a NullPointerException.
    return dagger.internal.Preconditions.checkNotNull(
        instance.provideUpdateReadJob(msgRepo, chatRepo, notify),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
