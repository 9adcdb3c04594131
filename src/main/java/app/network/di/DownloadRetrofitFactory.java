/*
 * Builds a Retrofit for dependency injection by resolving the base URL, converter factory and call
 * adapter factory from their providers and passing them to NetworkModule.provideRetrofit. The
 * factory keeps no instance itself. Each get resolves the three providers again and calls the
 * module again, so whether one Retrofit is reused depends on how this factory and its providers
 * are scoped where they are wired. create does the same as calling the constructor.
 */
package app.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.HttpUrl;

import javax.inject.Provider;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

public final class DownloadRetrofitFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<HttpUrl> baseUrl;

  private final Provider<Converter.Factory> converterFactory;

  private final Provider<CallAdapter.Factory> callAdapterFactory;

  public DownloadRetrofitFactory(
      NetworkModule module,
      Provider<HttpUrl> baseUrl,
      Provider<Converter.Factory> converterFactory,
      Provider<CallAdapter.Factory> callAdapterFactory) {
    this.module = module;
    this.baseUrl = baseUrl;
    this.converterFactory = converterFactory;
    this.callAdapterFactory = callAdapterFactory;
  }

  @Override
  public Retrofit get() {
    // Java evaluates arguments left to right, which gives the provider order described on
    // provideRetrofit.
    return provideRetrofit(module, baseUrl.get(), converterFactory.get(), callAdapterFactory.get());
  }

  public static DownloadRetrofitFactory create(
      NetworkModule module,
      Provider<HttpUrl> baseUrl,
      Provider<Converter.Factory> converterFactory,
      Provider<CallAdapter.Factory> callAdapterFactory) {
    return new DownloadRetrofitFactory(module, baseUrl, converterFactory, callAdapterFactory);
  }

  /**
   * Providers are resolved in this order: baseUrl, converter factory, call adapter factory. After
   * that the module is called, and a null Retrofit throws NullPointerException.
   */
  public static Retrofit provideRetrofit(
      NetworkModule instance,
      HttpUrl baseUrl,
      Converter.Factory converterFactory,
      CallAdapter.Factory callAdapterFactory) {
    return Preconditions.checkNotNull(instance.provideRetrofit(baseUrl, converterFactory, callAdapterFactory), "Cannot return null from a non-@Nullable @Provides method");
  }
}
