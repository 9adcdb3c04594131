/*
 * Supplies FileAPI in the same way as the other Retrofit-backed factories here: get() takes a
 * Retrofit from retrofitProvider and passes it to module.provideFileApi, and the static
 * provideFileApi makes that call and the null check.
 */
package app.network.di;

import javax.inject.Provider;

import me.galmevan.core.network.api.FileAPI;

import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FileApiFactory implements Factory<FileAPI> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  /**
   * Only stores its arguments; neither the module nor the provider is touched until get() runs.
   */
  public FileApiFactory(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public FileAPI get() {
    return provideFileApi(module, retrofitProvider.get());
  }

  public static FileApiFactory create(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return new FileApiFactory(module, retrofitProvider);
  }

  public static FileAPI provideFileApi(NetworkModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(instance.provideFileApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
