/*
 * Supplies a String taken from ApplicationModule.provideUserAgent with no further inputs. A null
 * value from the module throws a NullPointerException instead of being injected.
 */
package me.galmevan.app.di.module;

public final class BaseUrlFactory implements dagger.internal.Factory<String> {
  private final ApplicationModule module;

  public BaseUrlFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    return provideBaseUrl(module);
  }

  public static String provideBaseUrl(ApplicationModule instance) {
    return dagger.internal.Preconditions.checkNotNull(
        instance.provideUserAgent(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
