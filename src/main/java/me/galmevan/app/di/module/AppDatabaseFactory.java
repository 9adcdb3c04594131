/*
 * Builds a UserDao for Dagger. It resolves a Context, an ApiService and a UserSessionManager from
 * their providers and passes them to DatabaseModule.createSyncStore. The instance get() and the
 * static provideAppDatabase share one path, so both apply the same null check.
 */
package me.galmevan.app.di.module;

import android.content.Context;

import javax.inject.Provider;

import me.galmevan.core.database.dao2.UserDao;
import me.galmevan.core.util.UserSessionManager;
import app.network.di.ApiService;

public final class AppDatabaseFactory implements dagger.internal.Factory<UserDao> {
  private final DatabaseModule module;

  private final Provider<Context> contextProvider;

  private final Provider<ApiService> settingsProvider;

  private final Provider<UserSessionManager> utilProvider;

  public AppDatabaseFactory(
      DatabaseModule module,
      Provider<Context> contextProvider,
      Provider<ApiService> settingsProvider,
      Provider<UserSessionManager> utilProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
    this.utilProvider = utilProvider;
  }

  @Override
  public UserDao get() {
    // Providers are resolved left to right on every call. Whether a call yields a fresh or a
    // shared object depends on the providers supplied.
    return provideAppDatabase(
        module, contextProvider.get(), settingsProvider.get(), utilProvider.get());
  }

  public static AppDatabaseFactory create(
      DatabaseModule module,
      Provider<Context> contextProvider,
      Provider<ApiService> settingsProvider,
      Provider<UserSessionManager> utilProvider) {
    return new AppDatabaseFactory(module, contextProvider, settingsProvider, utilProvider);
  }

  public static UserDao provideAppDatabase(
      DatabaseModule instance, Context context, ApiService api, UserSessionManager sessionManager) {
    // A null from createSyncStore becomes a NullPointerException here instead of reaching injected
    // code.
    return dagger.internal.Preconditions.checkNotNull(
        instance.createSyncStore(context, api, sessionManager),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
