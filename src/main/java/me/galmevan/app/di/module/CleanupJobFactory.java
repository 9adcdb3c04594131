/*
 * Supplies an android-job Job by passing a MessageRepository and a ChatSocketManager to
 * JobModule.provideSendReadReceiptJob. create() and the constructor store the module and both
 * providers. get() resolves them and defers to the static provideCleanupJob.
 */
package me.galmevan.app.di.module;

import com.evernote.android.job.Job;

import javax.inject.Provider;

import me.galmevan.core.database.repository.message.MessageRepository;
import app.message.processor.ChatSocketManager;

public final class CleanupJobFactory implements dagger.internal.Factory<Job> {
  private final JobModule jobModule;

  private final Provider<MessageRepository> storeProvider;

  private final Provider<ChatSocketManager> settingsProvider;

  public CleanupJobFactory(
      JobModule jobModule,
      Provider<MessageRepository> storeProvider,
      Provider<ChatSocketManager> settingsProvider) {
    this.jobModule = jobModule;
    this.storeProvider = storeProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public Job get() {
    // The message repository is resolved before the socket manager, matching the argument order of
    // provideSendReadReceiptJob.
    return provideCleanupJob(jobModule, storeProvider.get(), settingsProvider.get());
  }

  public static CleanupJobFactory create(
      JobModule jobModule,
      Provider<MessageRepository> storeProvider,
      Provider<ChatSocketManager> settingsProvider) {
    return new CleanupJobFactory(jobModule, storeProvider, settingsProvider);
  }

  public static Job provideCleanupJob(
      JobModule instance, MessageRepository msgRepo, ChatSocketManager api) {
    // A null job from the module becomes a NullPointerException here.
    return dagger.internal.Preconditions.checkNotNull(
        instance.provideSendReadReceiptJob(msgRepo, api),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
