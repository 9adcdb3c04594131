/*
 * Produces a String from ApplicationModule.provideVideoDir, using the value the injected String
 * provider gives on each get(). The module and provider are fixed at construction, and
 * provideString performs the module call and its null check.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ApplicationStringFactoryD implements Factory<String> {
  private final ApplicationModule module;

  private final Provider<String> stringProvider;

  public ApplicationStringFactoryD(ApplicationModule module, Provider<String> stringProvider) {
    this.module = module;
    this.stringProvider = stringProvider;
  }

  public static ApplicationStringFactoryD create(ApplicationModule module,
      Provider<String> stringProvider) {
    return new ApplicationStringFactoryD(module, stringProvider);
  }

  public static String provideString(ApplicationModule instance, String string) {
    // If provideVideoDir returns null, checkNotNull throws a NullPointerException with this
    // message instead of returning it.
    return Preconditions.checkNotNull(instance.provideVideoDir(string), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public String get() {
    return provideString(module, stringProvider.get());
  }
}
