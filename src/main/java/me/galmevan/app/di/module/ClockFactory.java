/*
 * Supplies an okhttp3 HttpUrl read from ApplicationModule.provideEndpoint, with no other inputs.
 * create builds a factory bound to one module, and a null endpoint throws a NullPointerException.
 */
package me.galmevan.app.di.module;

public final class ClockFactory implements dagger.internal.Factory<okhttp3.HttpUrl> {
  private final ApplicationModule module;

  public ClockFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public okhttp3.HttpUrl get() {
    return proxyProvideClock(module);
  }

  public static ClockFactory create(ApplicationModule module) {
    return new ClockFactory(module);
  }

  public static okhttp3.HttpUrl proxyProvideClock(ApplicationModule instance) {
    return dagger.internal.Preconditions.checkNotNull(
        instance.provideEndpoint(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
