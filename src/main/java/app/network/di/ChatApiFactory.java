package app.network.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.galmevan.core.network.api.ChatAPI;

import retrofit2.Retrofit;

/**
 * Dagger factory for ChatAPI. get() takes a Retrofit from its provider on every call and hands it
 * to the module's provideChatApi. provideChatApi wraps the result in Preconditions.checkNotNull,
 * so a null from the module becomes a NullPointerException with the shown message.
 */
public final class ChatApiFactory implements Factory<ChatAPI> {
  private final NetworkModule module;

  private final Provider<Retrofit> retrofit;

  public ChatApiFactory(NetworkModule module, Provider<Retrofit> retrofit) {
    this.module = module;
    this.retrofit = retrofit;
  }

  @Override
  public ChatAPI get() {
    return provideChatApi(module, retrofit.get());
  }

  public static ChatApiFactory create(NetworkModule module, Provider<Retrofit> retrofit) {
    return new ChatApiFactory(module, retrofit);
  }

  public static ChatAPI provideChatApi(NetworkModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNull(instance.provideChatApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
