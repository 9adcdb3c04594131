/*
 * Supplies VoipAPI: get() reads a Retrofit from its provider and passes it to the static
 * provideVoipApi, which calls module.provideVoipApi and refuses null.
 */
package app.network.di;

import javax.inject.Provider;

import me.galmevan.core.network.api.VoipAPI;

import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class VoipApiFactory implements Factory<VoipAPI> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public VoipApiFactory(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public VoipAPI get() {
    return provideVoipApi(module, retrofitProvider.get());
  }

  public static VoipApiFactory create(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return new VoipApiFactory(module, retrofitProvider);
  }

  public static VoipAPI provideVoipApi(NetworkModule instance, Retrofit retrofit) {
    // A null from the module becomes a NullPointerException carrying this message instead of
    // reaching the caller.
    return Preconditions.checkNotNull(instance.provideVoipApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
