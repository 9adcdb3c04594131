/*
 * Gives the dependency graph the app version String. Each get() asks the provider for a fresh
 * Context and passes it, with the module, to the static provideAppVersion, which calls the module.
 */
package me.galmevan.app.di.module;

import android.content.Context;

import javax.inject.Provider;

/**
 * Supplies the app's version name from the module's provideAppVersion, which needs a Context.
 */
public final class AppVersionFactory implements dagger.internal.Factory<String> {
  private final ApplicationModule module;
  private final Provider<Context> contextProvider;

  public AppVersionFactory(ApplicationModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public String get() {
    return provideAppVersion(module, contextProvider.get());
  }

  public static AppVersionFactory create(ApplicationModule module, Provider<Context> contextProvider) {
    return new AppVersionFactory(module, contextProvider);
  }

  public static String provideAppVersion(ApplicationModule instance, Context context) {
    // checkNotNull throws a NullPointerException with this message when the module returns null,
    // so callers never get a null version.
    return dagger.internal.Preconditions.checkNotNull(
        instance.provideAppVersion(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
