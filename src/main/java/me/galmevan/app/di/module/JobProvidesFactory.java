/*
 * Produces a Job by passing a ChatSocketManager and a MessageRepository, each taken from its own
 * provider, to JobModule.provideUploadStatusJob. The static provideJob makes the module call and
 * the null check, and get() only gathers the two inputs for it. The module and both providers are
 * set once in the constructor.
 */
package me.galmevan.app.di.module;

import com.evernote.android.job.Job;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import app.message.processor.ChatSocketManager;
import javax.inject.Provider;
import me.galmevan.core.database.repository.message.MessageRepository;

/**
 * Builds a Job through JobModule.provideJobManager. It caches nothing, so every get() asks the
 * module again.
 */
public final class JobProvidesFactory implements Factory<Job> {
  private final JobModule module;

  private final Provider<ChatSocketManager> configProvider;

  private final Provider<MessageRepository> databaseProvider;

  public JobProvidesFactory(JobModule module, Provider<ChatSocketManager> configProvider,
      Provider<MessageRepository> databaseProvider) {
    this.module = module;
    this.configProvider = configProvider;
    this.databaseProvider = databaseProvider;
  }

  public static JobProvidesFactory create(JobModule module, Provider<ChatSocketManager> configProvider,
      Provider<MessageRepository> databaseProvider) {
    return new JobProvidesFactory(module, configProvider, databaseProvider);
  }

  public static Job provideJob(JobModule instance, ChatSocketManager config,
      MessageRepository database) {
    // A null return from provideUploadStatusJob throws a NullPointerException with this message
    // instead of being passed on.
    return Preconditions.checkNotNull(instance.provideUploadStatusJob(config, database), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Job get() {
    // Java evaluates arguments left to right, so the ChatSocketManager provider runs before the
    // MessageRepository provider.
    return provideJob(module, configProvider.get(), databaseProvider.get());
  }
}
