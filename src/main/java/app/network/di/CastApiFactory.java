package app.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.galmevan.core.network.api.CastAPI;

import retrofit2.Retrofit;

/**
 * Dagger factory for CastAPI. Each get() reads the Retrofit from its provider and has
 * NetworkModule.provideCastApi build the API from it. No instance is kept here, and a null
 * returned by the module raises a NullPointerException instead of reaching the caller.
 */
public final class CastApiFactory implements Factory<CastAPI> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofit;

  public CastApiFactory(NetworkModule module, Provider<Retrofit> retrofit) {
    this.module = module;
    this.retrofit = retrofit;
  }

  @Override
  public CastAPI get() {
    return provideCastApi(module, retrofit.get());
  }

  public static CastApiFactory create(NetworkModule module, Provider<Retrofit> retrofit) {
    return new CastApiFactory(module, retrofit);
  }

  public static CastAPI provideCastApi(NetworkModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(instance.provideCastApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
