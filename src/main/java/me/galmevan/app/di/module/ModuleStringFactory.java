package me.galmevan.app.di.module;

import d.c.d_2;
import d.c.f_2;

public final class ModuleStringFactory implements d_2<String> {
  private final ApplicationModule module;

  public ModuleStringFactory(ApplicationModule module) {
    this.module = module;
  }

  /**
   * Calls the module on every get() and caches nothing here, so each call yields whatever
   * provideString returns at that moment.
   */
  @Override public String get() {
    return provideString(module);
  }

  public static ModuleStringFactory create(ApplicationModule module) {
    return new ModuleStringFactory(module);
  }

  public static String provideString(ApplicationModule instance) {
    return f_2.a(instance
        .provideString(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
