/*
 * Dagger factory that returns the HttpLoggingInterceptor built by
 * NetworkModule.provideOkHttpClient, calling the module again on every get(). A null from the
 * module raises a NullPointerException with the shown message instead of being returned.
 */
package app.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.logging.HttpLoggingInterceptor;

public final class OkHttpClientFactory implements Factory<HttpLoggingInterceptor> {
  private final NetworkModule module;

  public OkHttpClientFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public HttpLoggingInterceptor get() {
    return provideOkHttpClient(module);
  }

  public static OkHttpClientFactory create(NetworkModule module) {
    return new OkHttpClientFactory(module);
  }

  public static HttpLoggingInterceptor provideOkHttpClient(NetworkModule instance) {
    return Preconditions.checkNotNull(instance.provideOkHttpClient(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
