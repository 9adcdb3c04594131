/*
 * Produces a LocationAPI from the Retrofit that retrofitProvider gives on each get(); the static
 * provideLocationApi calls module.provideLocationApi and refuses a null result, so the factory and
 * direct callers behave alike.
 */
package app.network.di;

import javax.inject.Provider;

import me.galmevan.core.network.api.LocationAPI;

import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LocationApiFactory implements Factory<LocationAPI> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public LocationApiFactory(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public LocationAPI get() {
    // A new provider read on every call; whether that Retrofit is shared depends only on the
    // provider passed in.
    return provideLocationApi(module, retrofitProvider.get());
  }

  public static LocationApiFactory create(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return new LocationApiFactory(module, retrofitProvider);
  }

  public static LocationAPI provideLocationApi(NetworkModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(instance.provideLocationApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
