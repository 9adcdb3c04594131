/*
 * Supplies a String from ApplicationModule.provideClientId and takes no other inputs. The
 * constructor and create both bind one module, and a null result fails with a
 * NullPointerException.
 */
package me.galmevan.app.di.module;

public final class AppNameFactory implements dagger.internal.Factory<String> {
  private final ApplicationModule module;

  public AppNameFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    return proxyProvideAppName(module);
  }

  public static AppNameFactory create(ApplicationModule module) {
    return new AppNameFactory(module);
  }

  public static String proxyProvideAppName(ApplicationModule instance) {
    return dagger.internal.Preconditions.checkNotNull(instance.provideClientId(),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
