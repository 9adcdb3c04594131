/*
 * Supplies a MessagePresenter by passing an ApiService, a UserSessionManager, a PreferenceStore
 * and four String values to ModuleComponent.provideTeamSettingsContract. get() resolves the seven
 * providers in order and hands them to the static provideExportConfig, which calls the module and
 * fails on null.
 */
package me.galmevan.app.di.module;

import javax.inject.Provider;

import me.galmevan.app.screen.message.MessagePresenter;
import me.galmevan.core.database.PreferenceStore;
import me.galmevan.core.util.UserSessionManager;
import app.network.di.ApiService;

public final class ExportConfigFactory implements dagger.internal.Factory<MessagePresenter> {
  private final ModuleComponent module;

  private final Provider<ApiService> apiProvider;

  private final Provider<UserSessionManager> sessionManagerProvider;

  private final Provider<PreferenceStore> prefsProvider;

  /**
   * The four String providers share one type, so only their position tells them apart. Swapping
   * two of them in the constructor would still compile but would feed the module the wrong values.
   */
  private final Provider<String> pusherIdProvider;

  private final Provider<String> pusherSecretProvider;

  private final Provider<String> extraValueProvider;

  private final Provider<String> otherValueProvider;

  public ExportConfigFactory(
      ModuleComponent module,
      Provider<ApiService> apiProvider,
      Provider<UserSessionManager> sessionManagerProvider,
      Provider<PreferenceStore> prefsProvider,
      Provider<String> pusherIdProvider,
      Provider<String> pusherSecretProvider,
      Provider<String> extraValueProvider,
      Provider<String> otherValueProvider) {
    this.module = module;
    this.apiProvider = apiProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.prefsProvider = prefsProvider;
    this.pusherIdProvider = pusherIdProvider;
    this.pusherSecretProvider = pusherSecretProvider;
    this.extraValueProvider = extraValueProvider;
    this.otherValueProvider = otherValueProvider;
  }

  @Override
  public MessagePresenter get() {
    // Each String is fetched in field order and lands in the matching parameter position of
    // provideExportConfig.
    return provideExportConfig(
        module,
        apiProvider.get(),
        sessionManagerProvider.get(),
        prefsProvider.get(),
        pusherIdProvider.get(),
        pusherSecretProvider.get(),
        extraValueProvider.get(),
        otherValueProvider.get());
  }

  public static MessagePresenter provideExportConfig(
      ModuleComponent instance,
      ApiService api,
      UserSessionManager sessionManager,
      PreferenceStore prefs,
      String pusherId,
      String pusherSecret,
      String extraValue,
      String otherValue) {
    // The four Strings reach provideTeamSettingsContract after the PreferenceStore, in the same
    // order they were received.
    return dagger.internal.Preconditions.checkNotNull(
        instance.provideTeamSettingsContract(
            api, sessionManager, prefs, pusherId, pusherSecret, extraValue, otherValue),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
