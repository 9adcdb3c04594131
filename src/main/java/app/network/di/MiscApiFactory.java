/*
 * Builds a MiscAPI on each get() by handing the provider's Retrofit to module.provideMiscApi
 * through the static provideMiscApi, which also performs the null check.
 */
package app.network.di;

import javax.inject.Provider;

import me.galmevan.core.network.api.MiscAPI;

import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MiscApiFactory implements Factory<MiscAPI> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public MiscApiFactory(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MiscAPI get() {
    // If retrofitProvider throws, provideMiscApi is not reached and the module is not called.
    return provideMiscApi(module, retrofitProvider.get());
  }

  public static MiscApiFactory create(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return new MiscApiFactory(module, retrofitProvider);
  }

  public static MiscAPI provideMiscApi(NetworkModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(instance.provideMiscApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
