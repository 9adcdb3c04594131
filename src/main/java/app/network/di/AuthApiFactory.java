/*
 * Yields an AuthAPI by taking a Retrofit from its provider and passing it, with the NetworkModule,
 * to module.provideAuthApi; the static provideAuthApi holds that call and its null check, so get()
 * and outside callers share it.
 */
package app.network.di;

import javax.inject.Provider;

import me.galmevan.core.network.api.AuthAPI;

import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AuthApiFactory implements Factory<AuthAPI> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public AuthApiFactory(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AuthAPI get() {
    return provideAuthApi(module, retrofitProvider.get());
  }

  public static AuthApiFactory create(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return new AuthApiFactory(module, retrofitProvider);
  }

  public static AuthAPI provideAuthApi(NetworkModule instance, Retrofit retrofit) {
    // A null from the module becomes a NullPointerException with this message instead of being
    // returned.
    return Preconditions.checkNotNull(instance.provideAuthApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
