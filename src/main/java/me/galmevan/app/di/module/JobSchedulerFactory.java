/*
 * Builds a Job on each get() by giving JobModule.provideChatSocketJob the ChatSocketManager from
 * the injected provider. The module and provider are fixed at construction, and create is a static
 * shortcut for the constructor.
 */
package me.galmevan.app.di.module;

import app.message.processor.ChatSocketManager;
import com.evernote.android.job.Job;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Yields a Job from provideJobScheduler. It takes the same single ChatSocketManager input as
 * JobConfigFactory.
 */
public final class JobSchedulerFactory implements Factory<Job> {
  private final JobModule module;

  private final Provider<ChatSocketManager> configProvider;

  public JobSchedulerFactory(JobModule module, Provider<ChatSocketManager> configProvider) {
    this.module = module;
    this.configProvider = configProvider;
  }

  public static JobSchedulerFactory create(JobModule module,
      Provider<ChatSocketManager> configProvider) {
    return new JobSchedulerFactory(module, configProvider);
  }

  public static Job provideJobScheduler(JobModule instance, ChatSocketManager config) {
    // checkNotNull turns a null Job from provideChatSocketJob into a NullPointerException with
    // this message.
    return Preconditions.checkNotNull(instance.provideChatSocketJob(config), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Job get() {
    // Both the provider and the module are consulted again on every call, and neither result is
    // stored.
    return provideJobScheduler(module, configProvider.get());
  }
}
