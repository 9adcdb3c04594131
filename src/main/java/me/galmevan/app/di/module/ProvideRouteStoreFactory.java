/*
 * Supplies the CastService by passing a Context, an ApiService and a UserSessionManager to
 * DatabaseModule.createRouteStore, which constructs a CastRepositoryImpl. get() calls the three
 * providers in that order every time and keeps no result.
 */
package me.galmevan.app.di.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.galmevan.core.database.cast.CastService;
import me.galmevan.core.util.UserSessionManager;
import app.network.di.ApiService;

/**
 * ProvideCatalogFactory takes a CastService as one of its four inputs.
 */
public final class ProvideRouteStoreFactory implements Factory<CastService> {
  private final DatabaseModule module;

  private final Provider<Context> contextProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<UserSessionManager> userSessionManagerProvider;

  public ProvideRouteStoreFactory(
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
  public CastService get() {
    return provideRouteStore(module, contextProvider.get(), apiServiceProvider.get(), userSessionManagerProvider.get());
  }

  public static ProvideRouteStoreFactory create(
      DatabaseModule module,
      Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<UserSessionManager> userSessionManagerProvider) {
    return new ProvideRouteStoreFactory(module, contextProvider, apiServiceProvider, userSessionManagerProvider);
  }

  /**
   * Named after the module method createRouteStore rather than after the returned CastService
   * type.
   */
  public static CastService provideRouteStore(DatabaseModule instance, Context context,
      ApiService apiService, UserSessionManager userSessionManager) {
    // createRouteStore returns the result of a constructor call, which Java never makes null, so
    // this check passes unless that method changes.
    return Preconditions.checkNotNull(instance.createRouteStore(context, apiService, userSessionManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
