package app.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.galmevan.core.network.api.BoardAPI;

import retrofit2.Retrofit;

/**
 * Dagger factory for BoardAPI. Each get() reads the Retrofit from its provider and has
 * NetworkModule.provideBoardApi build the API from it. This factory keeps no instance of its own,
 * and a null from the module ends in a NullPointerException rather than a null result.
 */
public final class BoardApiFactory implements Factory<BoardAPI> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofit;

  public BoardApiFactory(NetworkModule module, Provider<Retrofit> retrofit) {
    this.module = module;
    this.retrofit = retrofit;
  }

  @Override
  public BoardAPI get() {
    return provideBoardApi(module, retrofit.get());
  }

  public static BoardApiFactory create(NetworkModule module, Provider<Retrofit> retrofit) {
    return new BoardApiFactory(module, retrofit);
  }

  public static BoardAPI provideBoardApi(NetworkModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(instance.provideBoardApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
