/*
 * Supplies a String path value by handing the injected Context to
 * ApplicationModule.provideDataDir, rejecting a null result.
 */
package me.galmevan.app.di.module;

import android.content.Context;

import javax.inject.Provider;

public final class ApplicationStorageDirFactory implements dagger.internal.Factory<String> {
  private final ApplicationModule module;

  private final Provider<Context> contextProvider;

  public ApplicationStorageDirFactory(
      ApplicationModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public String get() {
    // The Context is fetched from its provider on every get, so the module sees whatever that
    // provider returns at the time. A null directory throws a NullPointerException in
    // provideStorageDir.
    return provideStorageDir(module, contextProvider.get());
  }

  public static ApplicationStorageDirFactory create(
      ApplicationModule module, Provider<Context> contextProvider) {
    return new ApplicationStorageDirFactory(module, contextProvider);
  }

  public static String provideStorageDir(ApplicationModule instance, Context context) {
    return dagger.internal.Preconditions.checkNotNull(
        instance.provideDataDir(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
