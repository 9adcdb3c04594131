/*
 * Supplies a BoardListPresenter whose one input is the AppRepository, resolved on each get() and
 * passed to ModuleComponent.provideBoardListPresenter.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.galmevan.app.board.list.BoardListPresenter;
import me.galmevan.core.database.repository.app.AppRepository;

public final class ProvideLocalStoreFactory implements Factory<BoardListPresenter> {
  private final ModuleComponent module;

  /**
   * Yields the AppRepository, which DatabaseModule.createMetaStore builds as an AppRepositoryImpl.
   */
  private final Provider<AppRepository> metaStoreProvider;

  public ProvideLocalStoreFactory(
      ModuleComponent module, Provider<AppRepository> metaStoreProvider) {
    this.module = module;
    this.metaStoreProvider = metaStoreProvider;
  }

  @Override
  public BoardListPresenter get() {
    // Called afresh on each get(); the factory keeps no reference to earlier presenters.
    return provideBoardListPresenter(module, metaStoreProvider.get());
  }

  public static ProvideLocalStoreFactory create(ModuleComponent module,
      Provider<AppRepository> metaStoreProvider) {
    return new ProvideLocalStoreFactory(module, metaStoreProvider);
  }

  public static BoardListPresenter provideBoardListPresenter(ModuleComponent instance,
      AppRepository metaStore) {
    // A null presenter from the module triggers a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideBoardListPresenter(metaStore), "Cannot return null from a non-@Nullable @Provides method");
  }
}
