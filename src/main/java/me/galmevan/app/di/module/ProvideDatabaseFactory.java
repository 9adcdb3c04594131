/*
 * Supplies the AppRepository by handing a Context, an ApiService and a UserSessionManager to
 * DatabaseModule.createMetaStore, which constructs an AppRepositoryImpl from them. get() reads the
 * three providers in that order each time and stores no result.
 */
package me.galmevan.app.di.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.galmevan.core.database.repository.app.AppRepository;
import me.galmevan.core.util.UserSessionManager;
import app.network.di.ApiService;

public final class ProvideDatabaseFactory implements Factory<AppRepository> {
  private final DatabaseModule module;

  private final Provider<Context> contextProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<UserSessionManager> userSessionManagerProvider;

  public ProvideDatabaseFactory(
      DatabaseModule module,
      Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<UserSessionManager> userSessionManagerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.userSessionManagerProvider = userSessionManagerProvider;
  }

  @Override
  public AppRepository get() {
    return provideAppRepository(module, contextProvider.get(), apiServiceProvider.get(), userSessionManagerProvider.get());
  }

  public static ProvideDatabaseFactory create(
      DatabaseModule module,
      Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<UserSessionManager> userSessionManagerProvider) {
    return new ProvideDatabaseFactory(module, contextProvider, apiServiceProvider, userSessionManagerProvider);
  }

  /**
   * ProvideLocalStoreFactory and ProvideDownloadManagerFactory both take an AppRepository provider
   * as an input.
   */
  public static AppRepository provideAppRepository(DatabaseModule instance, Context context,
      ApiService apiService, UserSessionManager userSessionManager) {
    // A null return from the module becomes a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.createMetaStore(context, apiService, userSessionManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
