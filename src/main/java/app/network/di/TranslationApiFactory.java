/*
 * Creates a TranslationAPI from a Retrofit read on each get(); the static provideTranslationApi
 * carries the module call and the null check, so callers holding a Retrofit can use it without
 * this factory.
 */
package app.network.di;

import javax.inject.Provider;

import me.galmevan.core.network.api.TranslationAPI;

import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TranslationApiFactory implements Factory<TranslationAPI> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public TranslationApiFactory(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TranslationAPI get() {
    // The module is called again on every invocation, so each call can return a different
    // TranslationAPI object.
    return provideTranslationApi(module, retrofitProvider.get());
  }

  public static TranslationApiFactory create(NetworkModule module,
      Provider<Retrofit> retrofitProvider) {
    return new TranslationApiFactory(module, retrofitProvider);
  }

  public static TranslationAPI provideTranslationApi(NetworkModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(instance.provideTranslationApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
