/*
 * Exposes NetworkModule.provideGson as a Factory; its static provideGson lets callers get the same
 * null-checked Moshi value without creating the factory.
 */
package app.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies com.squareup.moshi.Moshi from module.provideGson, which takes no inputs. Each get() calls the module
 * again.
 */
public final class GsonFactory implements Factory<com.squareup.moshi.Moshi> {
  private final NetworkModule module;

  public GsonFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public com.squareup.moshi.Moshi get() {
    return provideGson(module);
  }

  public static GsonFactory create(NetworkModule module) {
    return new GsonFactory(module);
  }

  public static com.squareup.moshi.Moshi provideGson(NetworkModule instance) {
    // A null from the module raises NullPointerException with this message rather than being
    // returned.
    return Preconditions.checkNotNull(instance.provideGson(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
