package app.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import i.c_2;
import i.j0.a_2;
import i.u;
import i.x;

import javax.inject.Provider;

public final class ApiClientFactory implements Factory<x> {
  private final NetworkModule module;

  private final Provider<a_2> okHttpClient;

  private final Provider<Boolean> debug;

  private final Provider<c_2> cache;

  private final Provider<u> firstInterceptor;

  private final Provider<u> secondInterceptor;

  private final Provider<u> thirdInterceptor;

  /**
   * The three interceptor providers share one type, so first, second and third are told apart only
   * by their position here and in provideApiClient.
   */
  public ApiClientFactory(
      NetworkModule module,
      Provider<a_2> okHttpClient,
      Provider<Boolean> debug,
      Provider<c_2> cache,
      Provider<u> firstInterceptor,
      Provider<u> secondInterceptor,
      Provider<u> thirdInterceptor) {
    this.module = module;
    this.okHttpClient = okHttpClient;
    this.debug = debug;
    this.cache = cache;
    this.firstInterceptor = firstInterceptor;
    this.secondInterceptor = secondInterceptor;
    this.thirdInterceptor = thirdInterceptor;
  }

  @Override
  public x get() {
    // debug is unboxed to boolean in this call, so a provider returning null throws
    // NullPointerException before the module runs.
    return provideApiClient(
        module, okHttpClient.get(), debug.get(), cache.get(), firstInterceptor.get(), secondInterceptor.get(), thirdInterceptor.get());
  }

  public static ApiClientFactory create(
      NetworkModule module,
      Provider<a_2> okHttpClient,
      Provider<Boolean> debug,
      Provider<c_2> cache,
      Provider<u> firstInterceptor,
      Provider<u> secondInterceptor,
      Provider<u> thirdInterceptor) {
    return new ApiClientFactory(
        module, okHttpClient, debug, cache, firstInterceptor, secondInterceptor, thirdInterceptor);
  }

  public static x provideApiClient(
      NetworkModule instance,
      a_2 okHttpClient,
      boolean debug,
      c_2 cache,
      u firstInterceptor,
      u secondInterceptor,
      u thirdInterceptor) {
    return Preconditions.checkNotNull(
        instance.provideApiClient(okHttpClient, debug, cache, firstInterceptor, secondInterceptor, thirdInterceptor),
        "Cannot return null from a non-@Nullable @Provides method");
  }
}
