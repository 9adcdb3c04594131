/*
 * Supplies a String by passing the value from the injected String provider to
 * ApplicationModule.provideFilesDir and rejecting a null result. Each get() call fetches a new
 * input and calls the module again, and nothing is kept between calls.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ApplicationStringFactoryB implements Factory<String> {
  private final ApplicationModule module;

  private final Provider<String> stringProvider;

  public ApplicationStringFactoryB(ApplicationModule module, Provider<String> stringProvider) {
    this.module = module;
    this.stringProvider = stringProvider;
  }

  public static ApplicationStringFactoryB create(ApplicationModule module,
      Provider<String> stringProvider) {
    return new ApplicationStringFactoryB(module, stringProvider);
  }

  public static String provideString(ApplicationModule instance, String string) {
    // Preconditions.checkNotNull throws a NullPointerException carrying this message when the
    // module returns null, so a null value never reaches the caller.
    return Preconditions.checkNotNull(instance.provideFilesDir(string), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public String get() {
    return provideString(module, stringProvider.get());
  }
}
