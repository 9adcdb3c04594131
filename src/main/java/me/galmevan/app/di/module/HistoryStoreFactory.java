/*
 * Supplies a ThreadPresenter by resolving a MediaStorage and a BoardRepository and passing both to
 * ModuleComponent.provideThreadPresenter.
 */
package me.galmevan.app.di.module;

import javax.inject.Provider;

import me.galmevan.app.media.ThreadPresenter;
import me.galmevan.core.database.board.BoardRepository;
import app.media.MediaStorage;

public final class HistoryStoreFactory implements dagger.internal.Factory<ThreadPresenter> {
  private final ModuleComponent module;

  private final Provider<MediaStorage> fileStoreProvider;

  private final Provider<BoardRepository> repoProvider;

  public HistoryStoreFactory(
      ModuleComponent module,
      Provider<MediaStorage> fileStoreProvider,
      Provider<BoardRepository> repoProvider) {
    this.module = module;
    this.fileStoreProvider = fileStoreProvider;
    this.repoProvider = repoProvider;
  }

  @Override
  public ThreadPresenter get() {
    // The media storage is resolved before the board repository at every call. The static
    // provideHistoryStore then calls the module and throws a NullPointerException if it returns
    // null, so the presenter handed out is never null.
    return provideHistoryStore(module, fileStoreProvider.get(), repoProvider.get());
  }

  public static ThreadPresenter provideHistoryStore(
      ModuleComponent instance, MediaStorage fileStore, BoardRepository repo) {
    return dagger.internal.Preconditions.checkNotNull(
        instance.provideThreadPresenter(fileStore, repo),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
