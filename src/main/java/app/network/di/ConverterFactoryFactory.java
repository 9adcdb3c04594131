/*
 * Turns the Moshi value from gsonProvider into a Retrofit Converter.Factory through the
 * NetworkModule. The null check lives in the static provideConverterFactory, so get() and direct
 * callers follow the same path.
 */
package app.network.di;

import javax.inject.Provider;

import retrofit2.Converter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Supplies the Converter.Factory built by module.provideConverterFactory from the com.squareup.moshi.Moshi value.
 * Each get() fetches that value and calls the module again.
 */
public final class ConverterFactoryFactory implements Factory<Converter.Factory> {
  private final NetworkModule module;

  private final Provider<com.squareup.moshi.Moshi> gsonProvider;

  public ConverterFactoryFactory(NetworkModule module, Provider<com.squareup.moshi.Moshi> gsonProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public Converter.Factory get() {
    // The provider is read before the module is called; if reading it throws, the module is never
    // reached and no converter is built.
    return provideConverterFactory(module, gsonProvider.get());
  }

  public static ConverterFactoryFactory create(NetworkModule module, Provider<com.squareup.moshi.Moshi> gsonProvider) {
    return new ConverterFactoryFactory(module, gsonProvider);
  }

  public static Converter.Factory provideConverterFactory(NetworkModule instance, com.squareup.moshi.Moshi gson) {
    return Preconditions.checkNotNull(instance.provideConverterFactory(gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
