/*
 * Supplies the module's debug flag as a Boolean. proxyProvideDebugFlag returns a primitive boolean
 * that get() autoboxes, so the value can never be null and no null check is needed.
 */
package me.galmevan.app.di.module;

public final class DebugFlagFactory implements dagger.internal.Factory<Boolean> {
  private final ApplicationModule module;

  public DebugFlagFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public Boolean get() {
    return proxyProvideDebugFlag(module);
  }

  public static DebugFlagFactory create(ApplicationModule module) {
    return new DebugFlagFactory(module);
  }

  public static boolean proxyProvideDebugFlag(ApplicationModule instance) {
    return instance.provideIsDebug();
  }
}
