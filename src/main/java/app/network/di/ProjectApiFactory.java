/*
 * Produces a ProjectAPI from a Retrofit read at call time: get() passes it to the static
 * provideProjectApi, which calls module.provideProjectApi and throws if the module returns null.
 */
package app.network.di;

import javax.inject.Provider;

import me.galmevan.core.network.api.ProjectAPI;

import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProjectApiFactory implements Factory<ProjectAPI> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  /**
   * Nothing is built here; a null module or provider only fails later, inside get().
   */
  public ProjectApiFactory(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ProjectAPI get() {
    return provideProjectApi(module, retrofitProvider.get());
  }

  public static ProjectApiFactory create(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return new ProjectApiFactory(module, retrofitProvider);
  }

  public static ProjectAPI provideProjectApi(NetworkModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(instance.provideProjectApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
