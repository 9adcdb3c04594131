/*
 * Builds a LoginFormPresenter through ModuleComponent.provideLoginFormPresenter from an
 * ApiService, a UserSessionManager, a PreferenceStore and four strings. A null presenter from the
 * component raises a NullPointerException, and get() always throws.
 */
package me.galmevan.app.di.module;

import app.network.di.ApiService;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.galmevan.app.auth.signup.LoginFormPresenter;
import me.galmevan.core.database.PreferenceStore;
import me.galmevan.core.util.UserSessionManager;

public final class SyncRepositoryFactory2 implements Factory<LoginFormPresenter> {
  public static LoginFormPresenter provideSyncRepository(ModuleComponent instance,
      ApiService apiService, UserSessionManager userSession, PreferenceStore preferenceStore,
      String clientId, String clientSecret, String redirectUri, String scope) {
    // The four String parameters share one type, so a call site that swaps clientId, clientSecret,
    // redirectUri or scope still compiles. They are passed on in their declared order.
    return Preconditions.checkNotNull(instance.provideLoginFormPresenter(apiService, userSession, preferenceStore, clientId, clientSecret, redirectUri, scope), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public LoginFormPresenter get() {
    throw new UnsupportedOperationException();
  }
}
