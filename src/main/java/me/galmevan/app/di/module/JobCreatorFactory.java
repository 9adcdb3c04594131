/*
 * Supplies an android-job JobManager by passing the injected Context and a JobCreator to
 * JobModule.provideJobManager. The JobCreator provider is queried on each get, so a JobManager can
 * only be produced once that binding can supply a creator.
 */
package me.galmevan.app.di.module;

import android.content.Context;

import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;

import javax.inject.Provider;

public final class JobCreatorFactory implements dagger.internal.Factory<JobManager> {
  private final JobModule jobModule;

  private final Provider<Context> contextProvider;

  /**
   * Supplies the JobCreator, which is passed to provideJobManager after the Context.
   */
  private final Provider<JobCreator> jobManagerProvider;

  public JobCreatorFactory(
      JobModule jobModule,
      Provider<Context> contextProvider,
      Provider<JobCreator> jobManagerProvider) {
    this.jobModule = jobModule;
    this.contextProvider = contextProvider;
    this.jobManagerProvider = jobManagerProvider;
  }

  @Override
  public JobManager get() {
    // The Context is resolved first, then the creator. A null JobManager from the module throws a
    // NullPointerException.
    return provideJobCreator(
        jobModule, contextProvider.get(), jobManagerProvider.get());
  }

  public static JobCreatorFactory create(
      JobModule jobModule,
      Provider<Context> contextProvider,
      Provider<JobCreator> jobManagerProvider) {
    return new JobCreatorFactory(jobModule, contextProvider, jobManagerProvider);
  }

  public static JobManager provideJobCreator(
      JobModule instance, Context context, JobCreator jobManager) {
    return dagger.internal.Preconditions.checkNotNull(
        instance.provideJobManager(context, jobManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
