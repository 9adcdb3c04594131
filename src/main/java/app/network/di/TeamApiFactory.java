/*
 * Supplies TeamAPI: each get() reads a Retrofit and hands it, with the module, to the static
 * provideTeamApi, which calls module.provideTeamApi and rejects a null result.
 */
package app.network.di;

import javax.inject.Provider;

import me.galmevan.core.network.api.TeamAPI;

import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TeamApiFactory implements Factory<TeamAPI> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public TeamApiFactory(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TeamAPI get() {
    return provideTeamApi(module, retrofitProvider.get());
  }

  public static TeamApiFactory create(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return new TeamApiFactory(module, retrofitProvider);
  }

  public static TeamAPI provideTeamApi(NetworkModule instance, Retrofit retrofit) {
    // Throws NullPointerException with this message when the module yields null, so get() cannot
    // return null.
    return Preconditions.checkNotNull(instance.provideTeamApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
