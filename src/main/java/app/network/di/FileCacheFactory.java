package app.network.di;

import java.io.File;

import javax.inject.Provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies i.c_2 from CacheModule.provideFileCache. Each get() fetches a File from fileProvider
 * and calls the module again.
 */
public final class FileCacheFactory implements Factory<i.c_2> {
  private final CacheModule module;

  private final Provider<File> fileProvider;

  public FileCacheFactory(CacheModule module, Provider<File> fileProvider) {
    this.module = module;
    this.fileProvider = fileProvider;
  }

  @Override
  public i.c_2 get() {
    return provideFileCache(module, fileProvider.get());
  }

  public static FileCacheFactory create(CacheModule module, Provider<File> fileProvider) {
    return new FileCacheFactory(module, fileProvider);
  }

  public static i.c_2 provideFileCache(CacheModule instance, File file) {
    // Only the result is null-checked. The File is passed on as received.
    return Preconditions.checkNotNull(instance.provideFileCache(file), "Cannot return null from a non-@Nullable @Provides method");
  }
}
