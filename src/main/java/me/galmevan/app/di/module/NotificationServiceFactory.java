/*
 * Supplies a ProfilePresenter by passing a UserSessionManager, a PreferenceStore, an ApiService, a
 * SettingRepository and a UserDao to ModuleComponent.provideProfilePresenter. get() resolves the
 * five providers and routes them through the static provideNotificationService. That method is the
 * single point where the module is called and a null result rejected.
 */
package me.galmevan.app.di.module;

import javax.inject.Provider;

import me.galmevan.app.chatsetting.ProfilePresenter;
import me.galmevan.core.database.PreferenceStore;
import me.galmevan.core.database.repository.setting.SettingRepository;
import me.galmevan.core.database.dao2.UserDao;
import me.galmevan.core.util.UserSessionManager;
import app.network.di.ApiService;

public final class NotificationServiceFactory implements dagger.internal.Factory<ProfilePresenter> {
  private final ModuleComponent module;

  /**
   * The session provider comes first here, and the order must match the parameters of
   * provideNotificationService.
   */
  private final Provider<UserSessionManager> sessionProvider;

  private final Provider<PreferenceStore> prefsProvider;

  private final Provider<ApiService> apiProvider;

  private final Provider<SettingRepository> settingRepositoryProvider;

  private final Provider<UserDao> userDaoProvider;

  public NotificationServiceFactory(
      ModuleComponent module,
      Provider<UserSessionManager> sessionProvider,
      Provider<PreferenceStore> prefsProvider,
      Provider<ApiService> apiProvider,
      Provider<SettingRepository> settingRepositoryProvider,
      Provider<UserDao> userDaoProvider) {
    this.module = module;
    this.sessionProvider = sessionProvider;
    this.prefsProvider = prefsProvider;
    this.apiProvider = apiProvider;
    this.settingRepositoryProvider = settingRepositoryProvider;
    this.userDaoProvider = userDaoProvider;
  }

  @Override
  public ProfilePresenter get() {
    // Providers are queried in that same order on every call.
    return provideNotificationService(
        module,
        sessionProvider.get(),
        prefsProvider.get(),
        apiProvider.get(),
        settingRepositoryProvider.get(),
        userDaoProvider.get());
  }

  public static ProfilePresenter provideNotificationService(
      ModuleComponent instance,
      UserSessionManager session,
      PreferenceStore prefs,
      ApiService api,
      SettingRepository settingRepository,
      UserDao userDao) {
    // A null presenter becomes a NullPointerException carrying the given message, so injection
    // fails at once instead of later.
    return dagger.internal.Preconditions.checkNotNull(
        instance.provideProfilePresenter(session, prefs, api, settingRepository, userDao),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
