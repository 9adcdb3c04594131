/*
 * Dagger factory for Retrofit. get() resolves an HttpUrl from clientProvider, a converter factory,
 * a call adapter factory and an OkHttpClient from clientXProvider. It passes them, in that order,
 * to the module's provideRetrofit. Each call builds from fresh provider values, nothing is cached
 * here, and a null from the module becomes a NullPointerException.
 */
package app.network.di;

import javax.inject.Provider;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RetrofitFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<okhttp3.HttpUrl> clientProvider;

  private final Provider<Converter.Factory> converterFactoryProvider;

  private final Provider<CallAdapter.Factory> callAdapterFactoryProvider;

  private final Provider<okhttp3.OkHttpClient> clientXProvider;

  /**
   * clientProvider supplies the HttpUrl and clientXProvider supplies the OkHttpClient. The two
   * differ in type, so mixing them up fails to compile, unlike the same-typed providers in the
   * other factories.
   */
  public RetrofitFactory(NetworkModule module, Provider<okhttp3.HttpUrl> clientProvider,
      Provider<Converter.Factory> converterFactoryProvider,
      Provider<CallAdapter.Factory> callAdapterFactoryProvider,
      Provider<okhttp3.OkHttpClient> clientXProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
    this.converterFactoryProvider = converterFactoryProvider;
    this.callAdapterFactoryProvider = callAdapterFactoryProvider;
    this.clientXProvider = clientXProvider;
  }

  @Override
  public Retrofit get() {
    return provideRetrofit(module, clientProvider.get(), converterFactoryProvider.get(), callAdapterFactoryProvider.get(), clientXProvider.get());
  }

  public static RetrofitFactory create(NetworkModule module, Provider<okhttp3.HttpUrl> clientProvider,
      Provider<Converter.Factory> converterFactoryProvider,
      Provider<CallAdapter.Factory> callAdapterFactoryProvider,
      Provider<okhttp3.OkHttpClient> clientXProvider) {
    return new RetrofitFactory(module, clientProvider, converterFactoryProvider, callAdapterFactoryProvider, clientXProvider);
  }

  /**
   * The HttpUrl comes second and the OkHttpClient last, matching the parameter order of the
   * module's provideRetrofit.
   */
  public static Retrofit provideRetrofit(NetworkModule instance, okhttp3.HttpUrl client,
      Converter.Factory converterFactory, CallAdapter.Factory callAdapterFactory, okhttp3.OkHttpClient clientX) {
    return Preconditions.checkNotNull(instance.provideRetrofit(client, converterFactory, callAdapterFactory, clientX), "Cannot return null from a non-@Nullable @Provides method");
  }
}
