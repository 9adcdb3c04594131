/*
 * Supplies the screen.auth LoginPresenter from an ApiService, a UserSessionManager and a
 * PreferenceStore. They are resolved on each get() in that order and handed to
 * ModuleComponent.provideLoginPresenter.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.galmevan.app.screen.auth.LoginPresenter;
import me.galmevan.core.database.PreferenceStore;
import me.galmevan.core.util.UserSessionManager;
import app.network.di.ApiService;

public final class ProvideSessionFactory implements Factory<LoginPresenter> {
  private final ModuleComponent module;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<UserSessionManager> sessionManagerProvider;

  /**
   * PreferenceStore is the type DatabaseModule.createDatabase returns, a SharedPrefsStore. Here it
   * is the last argument, while ProvideDownloadsFactory takes it second.
   */
  private final Provider<PreferenceStore> storeProvider;

  public ProvideSessionFactory(
      ModuleComponent module,
      Provider<ApiService> apiServiceProvider,
      Provider<UserSessionManager> sessionManagerProvider,
      Provider<PreferenceStore> storeProvider) {
    this.module = module;
    this.apiServiceProvider = apiServiceProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.storeProvider = storeProvider;
  }

  @Override
  public LoginPresenter get() {
    return provideLoginPresenter(module, apiServiceProvider.get(), sessionManagerProvider.get(), storeProvider.get());
  }

  public static ProvideSessionFactory create(
      ModuleComponent module,
      Provider<ApiService> apiServiceProvider,
      Provider<UserSessionManager> sessionManagerProvider,
      Provider<PreferenceStore> storeProvider) {
    return new ProvideSessionFactory(module, apiServiceProvider, sessionManagerProvider, storeProvider);
  }

  /**
   * Keep the order ApiService, session manager, store in step with the module call below.
   */
  public static LoginPresenter provideLoginPresenter(ModuleComponent instance,
      ApiService apiService, UserSessionManager sessionManager, PreferenceStore store) {
    // checkNotNull turns a null presenter into a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideLoginPresenter(apiService, sessionManager, store), "Cannot return null from a non-@Nullable @Provides method");
  }
}
