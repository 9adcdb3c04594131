/*
 * Dagger factory whose get() hands the Context from its provider to
 * NetworkModule.provideContextInterceptor and returns the module's Interceptor. A null from the
 * module ends in a NullPointerException with the shown message rather than a null result.
 */
package app.network.di;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.Interceptor;

import javax.inject.Provider;

public final class ContextInterceptorFactory implements Factory<Interceptor> {
  private final NetworkModule module;

  private final Provider<Context> context;

  public ContextInterceptorFactory(NetworkModule module, Provider<Context> context) {
    this.module = module;
    this.context = context;
  }

  @Override
  public Interceptor get() {
    // The Context is read from its provider anew on every call, so no Interceptor or Context is
    // kept between calls.
    return provideContextInterceptor(module, context.get());
  }

  public static ContextInterceptorFactory create(NetworkModule module, Provider<Context> context) {
    return new ContextInterceptorFactory(module, context);
  }

  public static Interceptor provideContextInterceptor(NetworkModule instance, Context context) {
    return Preconditions.checkNotNull(instance.provideContextInterceptor(context), "Cannot return null from a non-@Nullable @Provides method");
  }
}
