/*
 * Supplies a SignupPresenter by passing an ApiService, a UserSessionManager, a PreferenceStore and
 * two String values to ModuleComponent.provideSignupPresenter. get() resolves the five providers
 * and hands them to the static provideSession, which calls the module and rejects null.
 */
package me.galmevan.app.di.module;

import javax.inject.Provider;

import me.galmevan.app.screen.auth.signup.SignupPresenter;
import me.galmevan.core.database.PreferenceStore;
import me.galmevan.core.util.UserSessionManager;
import app.network.di.ApiService;

public final class SessionFactory implements dagger.internal.Factory<SignupPresenter> {
  private final ModuleComponent module;

  private final Provider<ApiService> apiProvider;

  private final Provider<UserSessionManager> sessionManagerProvider;

  private final Provider<PreferenceStore> prefsProvider;

  /**
   * The two String providers differ only by position: the first reaches the deviceId parameter and
   * the second reaches appName. Swapping them would still compile and go unnoticed.
   */
  private final Provider<String> deviceIdProvider;

  private final Provider<String> appNameProvider;

  public SessionFactory(
      ModuleComponent module,
      Provider<ApiService> apiProvider,
      Provider<UserSessionManager> sessionManagerProvider,
      Provider<PreferenceStore> prefsProvider,
      Provider<String> deviceIdProvider,
      Provider<String> appNameProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.prefsProvider = prefsProvider;
    this.deviceIdProvider = deviceIdProvider;
    this.appNameProvider = appNameProvider;
  }

  @Override
  public SignupPresenter get() {
    // Providers are queried in argument order on every call.
    return provideSession(
        module,
        apiProvider.get(),
        sessionManagerProvider.get(),
        prefsProvider.get(),
        deviceIdProvider.get(),
        appNameProvider.get());
  }

  public static SignupPresenter provideSession(
      ModuleComponent instance,
      ApiService api,
      UserSessionManager sessionManager,
      PreferenceStore prefs,
      String deviceId,
      String appName) {
    // Throws a NullPointerException with the given message if the module returns null.
    return dagger.internal.Preconditions.checkNotNull(
        instance.provideSignupPresenter(api, sessionManager, prefs, deviceId, appName),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
