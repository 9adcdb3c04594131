/*
 * Dagger factory whose get() asks NetworkModule for an Interceptor that needs no other dependency,
 * calling the module afresh each time. Preconditions.checkNotNull rejects a null result with a
 * NullPointerException.
 */
package app.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.Interceptor;

public final class InterceptorFactory implements Factory<Interceptor> {
  private final NetworkModule module;

  public InterceptorFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public Interceptor get() {
    return provideInterceptor(module);
  }

  public static InterceptorFactory create(NetworkModule module) {
    return new InterceptorFactory(module);
  }

  public static Interceptor provideInterceptor(NetworkModule instance) {
    return Preconditions.checkNotNull(instance.provideInterceptor(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
