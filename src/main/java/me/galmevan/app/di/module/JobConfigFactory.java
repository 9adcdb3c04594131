/*
 * Hands out a Job built by JobModule.provideSocketConnectionJob from the ChatSocketManager the
 * injected provider returns on each get(). The static create and provideJobConfig methods let
 * callers build the factory or call the module directly, without going through an instance.
 */
package me.galmevan.app.di.module;

import app.message.processor.ChatSocketManager;
import com.evernote.android.job.Job;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Yields a Job from provideJobConfig. Unlike JobProvidesFactory, it needs only a
 * ChatSocketManager.
 */
public final class JobConfigFactory implements Factory<Job> {
  private final JobModule module;

  private final Provider<ChatSocketManager> configProvider;

  public JobConfigFactory(JobModule module, Provider<ChatSocketManager> configProvider) {
    this.module = module;
    this.configProvider = configProvider;
  }

  public static JobConfigFactory create(JobModule module, Provider<ChatSocketManager> configProvider) {
    return new JobConfigFactory(module, configProvider);
  }

  public static Job provideJobConfig(JobModule instance, ChatSocketManager config) {
    // A null Job from the module is turned into a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.provideSocketConnectionJob(config), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Job get() {
    // The provider is asked first and the module second on every call, so whether the same Job
    // comes back depends on the module alone.
    return provideJobConfig(module, configProvider.get());
  }
}
