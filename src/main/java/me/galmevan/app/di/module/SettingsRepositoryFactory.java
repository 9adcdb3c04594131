/*
 * Obtains a StoragePresenter from ModuleComponent.provideStoragePresenter by passing a
 * StorageRepository, a Config and a MediaStorage in that order. checkNotNull turns a null
 * presenter into a NullPointerException.
 */
package me.galmevan.app.di.module;

import app.media.MediaStorage;
import app.network.di.Config;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.galmevan.app.files.StoragePresenter;
import me.galmevan.core.database.file.StorageRepository;

public final class SettingsRepositoryFactory implements Factory<StoragePresenter> {
  public static StoragePresenter provideSettingsRepository(ModuleComponent instance,
      StorageRepository storageRepository, Config config, MediaStorage mediaStorage) {
    return Preconditions.checkNotNull(instance.provideStoragePresenter(storageRepository, config, mediaStorage), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public StoragePresenter get() {
    // Instances hold nothing to build from, so callers must use provideSettingsRepository.
    throw new UnsupportedOperationException();
  }
}
