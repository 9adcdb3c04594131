/*
 * Gives the dependency graph the device-model String. Nothing is cached, so every get() runs the
 * module method again.
 */
package me.galmevan.app.di.module;

/**
 * Supplies the device maker and model from the module's provideDeviceModel.
 */
public final class DeviceModelFactory implements dagger.internal.Factory<String> {
  private final ApplicationModule module;

  public DeviceModelFactory(ApplicationModule module) {
    this.module = module;
  }

  @Override
  public String get() {
    return provideDeviceModel(module);
  }

  public static DeviceModelFactory create(ApplicationModule module) {
    return new DeviceModelFactory(module);
  }

  public static String provideDeviceModel(ApplicationModule instance) {
    // A null from the module becomes a NullPointerException here instead of reaching the caller.
    return dagger.internal.Preconditions.checkNotNull(
        instance.provideDeviceModel(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
