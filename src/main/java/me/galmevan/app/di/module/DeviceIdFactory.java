/*
 * Supplies a String computed by ApplicationModule.provideDeviceId from the injected Context,
 * rejecting null.
 */
package me.galmevan.app.di.module;

import android.content.Context;

import javax.inject.Provider;

public final class DeviceIdFactory implements dagger.internal.Factory<String> {
  private final ApplicationModule module;

  private final Provider<Context> contextProvider;

  public DeviceIdFactory(ApplicationModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public String get() {
    // The Context is taken from its provider at each call, so repeated gets pass the module
    // whatever Context the provider returns then. A null result fails with a NullPointerException
    // in provideDeviceId.
    return provideDeviceId(module, contextProvider.get());
  }

  public static DeviceIdFactory create(ApplicationModule module, Provider<Context> contextProvider) {
    return new DeviceIdFactory(module, contextProvider);
  }

  public static String provideDeviceId(ApplicationModule instance, Context context) {
    return dagger.internal.Preconditions.checkNotNull(
        instance.provideDeviceId(context),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
