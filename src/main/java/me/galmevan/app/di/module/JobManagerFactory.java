/*
 * Supplies an android-job JobCreator by handing JobModule.provideJobCreator a map from String keys
 * to Job providers.
 */
package me.galmevan.app.di.module;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

import java.util.Map;

import javax.inject.Provider;

public final class JobManagerFactory implements dagger.internal.Factory<JobCreator> {
  private final JobModule jobModule;

  /**
   * The map is itself provided, and its values are Providers rather than Jobs. Fetching the map
   * here builds no Job; a Job is only created when something calls its provider.
   */
  private final Provider<Map<String, Provider<Job>>> jobCreatorsProvider;

  public JobManagerFactory(
      JobModule jobModule, Provider<Map<String, Provider<Job>>> jobCreatorsProvider) {
    this.jobModule = jobModule;
    this.jobCreatorsProvider = jobCreatorsProvider;
  }

  @Override
  public JobCreator get() {
    return provideJobManager(jobModule, jobCreatorsProvider.get());
  }

  public static JobManagerFactory create(
      JobModule jobModule, Provider<Map<String, Provider<Job>>> jobCreatorsProvider) {
    return new JobManagerFactory(jobModule, jobCreatorsProvider);
  }

  public static JobCreator provideJobManager(
      JobModule instance, Map<String, Provider<Job>> jobCreators) {
    // A null JobCreator from the module throws a NullPointerException with the given message.
    return dagger.internal.Preconditions.checkNotNull(
        instance.provideJobCreator(jobCreators),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
