/*
 * Wraps CacheModule.provideFileCache so an okhttp3.Cache can be obtained from a File that another
 * provider supplies.
 */
package app.network.di;

import java.io.File;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies okhttp3.Cache from CacheModule.provideFileCache. Each get() fetches a File from fileProvider
 * and calls the module again.
 */
public final class FileCacheFactory implements Factory<okhttp3.Cache> {
  private final CacheModule module;

  private final Provider<File> fileProvider;

  public FileCacheFactory(CacheModule module, Provider<File> fileProvider) {
    this.module = module;
    this.fileProvider = fileProvider;
  }

  @Override
  public okhttp3.Cache get() {
    // The File is fetched first and passed straight through; a null from the module is turned into
    // a NullPointerException by provideFileCache below.
    return provideFileCache(module, fileProvider.get());
  }

  public static FileCacheFactory create(CacheModule module, Provider<File> fileProvider) {
    return new FileCacheFactory(module, fileProvider);
  }

  public static okhttp3.Cache provideFileCache(CacheModule instance, File file) {
    return Preconditions.checkNotNull(instance.provideFileCache(file), "Cannot return null from a non-@Nullable @Provides method");
  }
}
