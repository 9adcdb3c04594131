/*
 * Wraps CacheModule's no-argument provider method behind the Factory interface, with a static
 * entry point that callers can use without building the factory.
 */
package app.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies okhttp3.Interceptor from CacheModule.provideCacheDir, which takes no inputs. Each get() calls the
 * module again.
 */
public final class CacheDirFactory implements Factory<okhttp3.Interceptor> {
  private final CacheModule module;

  public CacheDirFactory(CacheModule module) {
    this.module = module;
  }

  @Override
  public okhttp3.Interceptor get() {
    return provideCacheDir(module);
  }

  public static CacheDirFactory create(CacheModule module) {
    return new CacheDirFactory(module);
  }

  public static okhttp3.Interceptor provideCacheDir(CacheModule instance) {
    // A null from the module becomes a NullPointerException carrying this message instead of being
    // handed on.
    return Preconditions.checkNotNull(instance.provideCacheDir(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
