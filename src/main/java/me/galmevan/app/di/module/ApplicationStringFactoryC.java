/*
 * Yields a String by passing the provider's String through ApplicationModule.provideImagesDir.
 * Each get() asks the provider first and then the module, caching neither result, and the static
 * create and provideString methods let code build the factory or call the module without an
 * instance.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ApplicationStringFactoryC implements Factory<String> {
  private final ApplicationModule module;

  private final Provider<String> stringProvider;

  public ApplicationStringFactoryC(ApplicationModule module, Provider<String> stringProvider) {
    this.module = module;
    this.stringProvider = stringProvider;
  }

  public static ApplicationStringFactoryC create(ApplicationModule module,
      Provider<String> stringProvider) {
    return new ApplicationStringFactoryC(module, stringProvider);
  }

  public static String provideString(ApplicationModule instance, String string) {
    // A null return from provideImagesDir becomes a NullPointerException with this message rather
    // than a null String.
    return Preconditions.checkNotNull(instance.provideImagesDir(string), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public String get() {
    return provideString(module, stringProvider.get());
  }
}
