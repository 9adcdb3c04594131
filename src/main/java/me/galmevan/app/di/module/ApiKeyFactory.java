/*
 * Supplies a String for injection by asking the ApplicationModule for its client secret, and turns
 * a null result into a NullPointerException.
 */
package me.galmevan.app.di.module;

public final class ApiKeyFactory implements dagger.internal.Factory<String> {
  private final ApplicationModule module;

  public ApiKeyFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    return provideApiKey(module);
  }

  public static String provideApiKey(ApplicationModule instance) {
    return dagger.internal.Preconditions.checkNotNull(
        instance.provideClientSecret(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
