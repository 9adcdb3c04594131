/*
 * Supplies an InfoPresenter by passing a CastService and a BoardRepository to
 * ModuleComponent.provideInfoPresenter, rejecting a null result.
 */
package me.galmevan.app.di.module;

import javax.inject.Provider;

import me.galmevan.app.board.cast.InfoPresenter;
import me.galmevan.core.database.board.BoardRepository;
import me.galmevan.core.database.cast.CastService;

public final class ThemeStoreFactory implements dagger.internal.Factory<InfoPresenter> {
  private final ModuleComponent module;

  private final Provider<CastService> castServiceProvider;

  private final Provider<BoardRepository> repoProvider;

  public ThemeStoreFactory(
      ModuleComponent module,
      Provider<CastService> castServiceProvider,
      Provider<BoardRepository> repoProvider) {
    this.module = module;
    this.castServiceProvider = castServiceProvider;
    this.repoProvider = repoProvider;
  }

  @Override
  public InfoPresenter get() {
    // The CastService is resolved before the repository on every call. The static
    // provideThemeStore then calls the module and throws a NullPointerException if it returns
    // null, so callers never receive a null presenter.
    return provideThemeStore(module, castServiceProvider.get(), repoProvider.get());
  }

  public static InfoPresenter provideThemeStore(
      ModuleComponent instance, CastService castService, BoardRepository repo) {
    return dagger.internal.Preconditions.checkNotNull(
        instance.provideInfoPresenter(castService, repo),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
