/*
 * Gives the dependency graph the socket URL String. Every get() calls the module again, and create
 * and the constructor only store the module.
 */
package me.galmevan.app.di.module;

/**
 * Supplies the real-time socket address from the module's provideSocketUrl.
 */
public final class SocketUrlFactory implements dagger.internal.Factory<String> {
  private final ApplicationModule module;

  public SocketUrlFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    return provideSocketUrl(module);
  }

  public static SocketUrlFactory create(ApplicationModule module) {
    return new SocketUrlFactory(module);
  }

  public static String provideSocketUrl(ApplicationModule instance) {
    // A null URL from the module fails here with a NullPointerException instead of being returned.
    return dagger.internal.Preconditions.checkNotNull(
        instance.provideSocketUrl(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
