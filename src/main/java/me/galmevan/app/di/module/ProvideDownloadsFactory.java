/*
 * Supplies a VerificationPresenter from an ApiService, a PreferenceStore, a UserSessionManager and
 * four String values: a verification id, a phone, a code and a name. get() resolves all seven
 * providers in field order and hands them to ModuleComponent.provideVerificationPresenter. The
 * static helper makes the same call for values already resolved, and nothing is cached between
 * calls.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.galmevan.app.auth.verification.VerificationPresenter;
import me.galmevan.core.database.PreferenceStore;
import me.galmevan.core.util.UserSessionManager;
import app.network.di.ApiService;

public final class ProvideDownloadsFactory implements Factory<VerificationPresenter> {
  private final ModuleComponent module;

  private final Provider<ApiService> apiServiceProvider;

  /**
   * PreferenceStore is the type DatabaseModule.createDatabase returns, a SharedPrefsStore.
   */
  private final Provider<PreferenceStore> storeProvider;

  private final Provider<UserSessionManager> sessionManagerProvider;

  /**
   * The four String providers share one type, so only their position separates them. Swapping
   * verificationId and phone in create() or in the helper call would still compile and pass the
   * wrong values.
   */
  private final Provider<String> verificationIdProvider;

  private final Provider<String> phoneProvider;

  private final Provider<String> codeProvider;

  private final Provider<String> nameProvider;

  public ProvideDownloadsFactory(
      ModuleComponent module,
      Provider<ApiService> apiServiceProvider,
      Provider<PreferenceStore> storeProvider,
      Provider<UserSessionManager> sessionManagerProvider,
      Provider<String> verificationIdProvider,
      Provider<String> phoneProvider,
      Provider<String> codeProvider,
      Provider<String> nameProvider) {
    this.module = module;
    this.apiServiceProvider = apiServiceProvider;
    this.storeProvider = storeProvider;
    this.sessionManagerProvider = sessionManagerProvider;
    this.verificationIdProvider = verificationIdProvider;
    this.phoneProvider = phoneProvider;
    this.codeProvider = codeProvider;
    this.nameProvider = nameProvider;
  }

  @Override
  public VerificationPresenter get() {
    return provideVerificationPresenter(module, apiServiceProvider.get(), storeProvider.get(), sessionManagerProvider.get(), verificationIdProvider.get(), phoneProvider.get(), codeProvider.get(), nameProvider.get());
  }

  public static ProvideDownloadsFactory create(
      ModuleComponent module,
      Provider<ApiService> apiServiceProvider,
      Provider<PreferenceStore> storeProvider,
      Provider<UserSessionManager> sessionManagerProvider,
      Provider<String> verificationIdProvider,
      Provider<String> phoneProvider,
      Provider<String> codeProvider,
      Provider<String> nameProvider) {
    return new ProvideDownloadsFactory(module, apiServiceProvider, storeProvider, sessionManagerProvider, verificationIdProvider, phoneProvider, codeProvider, nameProvider);
  }

  /**
   * No check is made on the four strings; null or empty values go straight to the module, and only
   * the returned presenter is null-checked.
   */
  public static VerificationPresenter provideVerificationPresenter(ModuleComponent instance,
      ApiService apiService, PreferenceStore store, UserSessionManager sessionManager,
      String verificationId, String phone, String code, String name) {
    return Preconditions.checkNotNull(instance.provideVerificationPresenter(apiService, store, sessionManager, verificationId, phone, code, name), "Cannot return null from a non-@Nullable @Provides method");
  }
}
