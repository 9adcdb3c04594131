/*
 * Dagger factory for the OkHttpClient. get() resolves the logging interceptor, the debug flag, the
 * cache and three interceptors from their providers. It hands them, with the NetworkModule, to
 * provideApiClient, which delegates to the module's own provideApiClient. A null from the module
 * is turned into an exception instead of being returned.
 */
package app.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.Cache;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import javax.inject.Provider;

public final class ApiClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<HttpLoggingInterceptor> okHttpClient;

  private final Provider<Boolean> debug;

  private final Provider<Cache> cache;

  private final Provider<Interceptor> firstInterceptor;

  private final Provider<Interceptor> secondInterceptor;

  private final Provider<Interceptor> thirdInterceptor;

  /**
   * The three Interceptor providers share one type, so their order in this list is the order the
   * module receives them in. Swapping two of them compiles.
   */
  public ApiClientFactory(
      NetworkModule module,
      Provider<HttpLoggingInterceptor> okHttpClient,
      Provider<Boolean> debug,
      Provider<Cache> cache,
      Provider<Interceptor> firstInterceptor,
      Provider<Interceptor> secondInterceptor,
      Provider<Interceptor> thirdInterceptor) {
    this.module = module;
    this.okHttpClient = okHttpClient;
    this.debug = debug;
    this.cache = cache;
    this.firstInterceptor = firstInterceptor;
    this.secondInterceptor = secondInterceptor;
    this.thirdInterceptor = thirdInterceptor;
  }

  @Override
  public OkHttpClient get() {
    // debug.get() is unboxed into the boolean parameter, so the Boolean provider must not yield
    // null.
    return provideApiClient(
        module, okHttpClient.get(), debug.get(), cache.get(), firstInterceptor.get(), secondInterceptor.get(), thirdInterceptor.get());
  }

  public static ApiClientFactory create(
      NetworkModule module,
      Provider<HttpLoggingInterceptor> okHttpClient,
      Provider<Boolean> debug,
      Provider<Cache> cache,
      Provider<Interceptor> firstInterceptor,
      Provider<Interceptor> secondInterceptor,
      Provider<Interceptor> thirdInterceptor) {
    return new ApiClientFactory(
        module, okHttpClient, debug, cache, firstInterceptor, secondInterceptor, thirdInterceptor);
  }

  public static OkHttpClient provideApiClient(
      NetworkModule instance,
      HttpLoggingInterceptor okHttpClient,
      boolean debug,
      Cache cache,
      Interceptor firstInterceptor,
      Interceptor secondInterceptor,
      Interceptor thirdInterceptor) {
    // Preconditions.checkNotNull throws a NullPointerException carrying this message when the
    // module returns null.
    return Preconditions.checkNotNull(
        instance.provideApiClient(okHttpClient, debug, cache, firstInterceptor, secondInterceptor, thirdInterceptor),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
