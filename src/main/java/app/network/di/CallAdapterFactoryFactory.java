/*
 * Supplies a Retrofit CallAdapter.Factory by calling NetworkModule.provideCallAdapterFactory,
 * which takes no inputs, on every get(); the result is not kept.
 */
package app.network.di;

import retrofit2.CallAdapter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CallAdapterFactoryFactory implements Factory<CallAdapter.Factory> {
  private final NetworkModule module;

  /**
   * Stores the module only; it is first used when get() runs, so a null module fails there, not
   * here.
   */
  public CallAdapterFactoryFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public CallAdapter.Factory get() {
    return provideCallAdapterFactory(module);
  }

  public static CallAdapterFactoryFactory create(NetworkModule module) {
    return new CallAdapterFactoryFactory(module);
  }

  public static CallAdapter.Factory provideCallAdapterFactory(NetworkModule instance) {
    return Preconditions.checkNotNull(instance.provideCallAdapterFactory(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
