/*
 * Supplies a String from ApplicationModule.provideString and turns a null result into a failure.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ModuleStringFactory implements Factory<String> {
  private final ApplicationModule module;

  public ModuleStringFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override public String get() {
    return provideString(module);
  }

  public static ModuleStringFactory create(ApplicationModule module) {
    return new ModuleStringFactory(module);
  }

  /**
   * Preconditions.checkNotNull throws NullPointerException with this message when the module
   * returns null; get goes through here too.
   */
  public static String provideString(ApplicationModule instance) {
    return Preconditions.checkNotNull(instance
        .provideString(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
