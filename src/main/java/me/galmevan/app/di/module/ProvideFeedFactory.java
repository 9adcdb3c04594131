/*
 * Supplies a LanguageSelector by resolving a SettingRepository and passing it to
 * ModuleComponent.provideLanguageSelector, with a null check on the result.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.galmevan.app.chatsetting.LanguageSelector;
import me.galmevan.core.database.repository.setting.SettingRepository;

public final class ProvideFeedFactory implements Factory<LanguageSelector> {
  private final ModuleComponent module;

  /**
   * The only dependency. DatabaseModule.createImageStore builds the SettingRepository type as a
   * SettingRepositoryImpl.
   */
  private final Provider<SettingRepository> repositoryProvider;

  public ProvideFeedFactory(
      ModuleComponent module, Provider<SettingRepository> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public LanguageSelector get() {
    // Each call resolves the repository again and asks the module again.
    return provideLanguageSelector(module, repositoryProvider.get());
  }

  public static ProvideFeedFactory create(ModuleComponent module,
      Provider<SettingRepository> repositoryProvider) {
    return new ProvideFeedFactory(module, repositoryProvider);
  }

  public static LanguageSelector provideLanguageSelector(ModuleComponent instance,
      SettingRepository repository) {
    // Throws NullPointerException with this message when the module returns null.
    return Preconditions.checkNotNull(instance.provideLanguageSelector(repository), "Cannot return null from a non-@Nullable @Provides method");
  }
}
