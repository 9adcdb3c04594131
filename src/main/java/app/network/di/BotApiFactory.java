package app.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.galmevan.core.network.api.BotAPI;

import retrofit2.Retrofit;

/**
 * Dagger factory for BotAPI. get() fetches a Retrofit from its provider on every call and passes
 * it to the module's provideBotApi. provideBotApi rejects a null result through
 * Preconditions.checkNotNull, which throws a NullPointerException with the shown message.
 */
public final class BotApiFactory implements Factory<BotAPI> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofit;

  public BotApiFactory(NetworkModule module, Provider<Retrofit> retrofit) {
    this.module = module;
    this.retrofit = retrofit;
  }

  @Override
  public BotAPI get() {
    return provideBotApi(module, retrofit.get());
  }

  public static BotApiFactory create(NetworkModule module, Provider<Retrofit> retrofit) {
    return new BotApiFactory(module, retrofit);
  }

  public static BotAPI provideBotApi(NetworkModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(instance.provideBotApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
