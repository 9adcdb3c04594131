/*
 * Supplies TaskAPI by reading a Retrofit from retrofitProvider on every get() and passing it to
 * module.provideTaskApi through the static provideTaskApi, where the null check happens.
 */
package app.network.di;

import javax.inject.Provider;

import me.galmevan.core.network.api.TaskAPI;

import retrofit2.Retrofit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class TaskApiFactory implements Factory<TaskAPI> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofitProvider;

  public TaskApiFactory(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public TaskAPI get() {
    return provideTaskApi(module, retrofitProvider.get());
  }

  /**
   * Same as calling the constructor; it exists so the factory can be obtained statically.
   */
  public static TaskApiFactory create(NetworkModule module, Provider<Retrofit> retrofitProvider) {
    return new TaskApiFactory(module, retrofitProvider);
  }

  public static TaskAPI provideTaskApi(NetworkModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(instance.provideTaskApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
