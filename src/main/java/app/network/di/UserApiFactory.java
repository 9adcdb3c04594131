/*
 * Supplies UserAPI by passing the Retrofit from retrofitProvider to module.provideUserApi on every
 * get(), with the static provideUserApi doing that call and the null check.
 */
package app.network.di;

import javax.inject.Provider;

import me.galmevan.core.network.api.UserAPI;

import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class UserApiFactory implements Factory<UserAPI> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public UserApiFactory(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public UserAPI get() {
    return provideUserApi(module, retrofitProvider.get());
  }

  public static UserApiFactory create(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return new UserApiFactory(module, retrofitProvider);
  }

  /**
   * Can be called directly when a Retrofit is already at hand; it behaves exactly as get() does
   * after the provider read.
   */
  public static UserAPI provideUserApi(NetworkModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(instance.provideUserApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
