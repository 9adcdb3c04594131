/*
 * Each get() resolves its providers in declaration order, calls ModuleComponent.provideTeamView
 * and null-checks the result. The static provideTeamView lets a caller with values in hand skip
 * the providers, and create() is a static alternative to the constructor.
 */
package me.galmevan.app.di.module;

import com.evernote.android.job.JobManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.galmevan.app.main.TeamView;
import me.galmevan.core.database.PreferenceStore;
import me.galmevan.core.util.UserSessionManager;
import app.chat.core.voip.CallSignaling;
import app.network.di.ApiService;

/**
 * Supplies a TeamView built from the API service, preference store, session manager, call
 * signalling and a JobManager instance.
 */
public final class ProvideJobFactory implements Factory<TeamView> {
  private final ModuleComponent module;

  private final Provider<ApiService> apiServiceProvider;

  /**
   * PreferenceStore is the type DatabaseModule.createDatabase returns.
   */
  private final Provider<PreferenceStore> storeProvider;

  private final Provider<UserSessionManager> sessionManagerProvider;

  /**
   * CallSignaling comes from app.chat.core.voip and, like the other inputs, is resolved once per
   * get() and never stored.
   */
  private final Provider<CallSignaling> callSignalingProvider;

  /**
   * JobManager comes from the com.evernote.android.job library. This factory only passes the
   * instance through and schedules nothing itself.
   */
  private final Provider<JobManager> jobProvider;

  public ProvideJobFactory(
      ModuleComponent module,
      Provider<ApiService> apiServiceProvider,
      Provider<PreferenceStore> storeProvider,
      Provider<UserSessionManager> sessionManagerProvider,
      Provider<CallSignaling> callSignalingProvider,
      Provider<JobManager> jobProvider) {
    this.module = module;
    this.apiServiceProvider = apiServiceProvider;
    this.storeProvider = storeProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.callSignalingProvider = callSignalingProvider;
    this.jobProvider = jobProvider;
  }

  @Override
  public TeamView get() {
    return provideTeamView(module, apiServiceProvider.get(), storeProvider.get(), sessionManagerProvider.get(), callSignalingProvider.get(), jobProvider.get());
  }

  public static ProvideJobFactory create(ModuleComponent module,
      Provider<ApiService> apiServiceProvider,
      Provider<PreferenceStore> storeProvider,
      Provider<UserSessionManager> sessionManagerProvider,
      Provider<CallSignaling> callSignalingProvider,
      Provider<JobManager> jobProvider) {
    return new ProvideJobFactory(module, apiServiceProvider, storeProvider, sessionManagerProvider, callSignalingProvider, jobProvider);
  }

  /**
   * The parameter order follows the constructor's, from ApiService to JobManager, and get() relies
   * on that match.
   */
  public static TeamView provideTeamView(ModuleComponent instance, ApiService apiService,
      PreferenceStore store, UserSessionManager sessionManager, CallSignaling callSignaling,
      JobManager job) {
    // A null from provideTeamView becomes a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideTeamView(apiService, store, sessionManager, callSignaling, job), "Cannot return null from a non-@Nullable @Provides method");
  }
}
