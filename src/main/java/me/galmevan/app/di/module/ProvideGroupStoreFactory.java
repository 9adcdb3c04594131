/*
 * Supplies the BoardRepository by passing a Context, an ApiService and a UserSessionManager to
 * DatabaseModule.createGroupStore, which builds a BoardRepositoryImpl. Each get() reads the three
 * providers in that order and returns the module's result after a null check; nothing is stored.
 */
package me.galmevan.app.di.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.galmevan.core.database.board.BoardRepository;
import me.galmevan.core.util.UserSessionManager;
import app.network.di.ApiService;

/**
 * Many classes take a BoardRepository, among them ServiceModule.createService, ProvideStoreFactory
 * and ProvideSyncRepositoryFactory.
 */
public final class ProvideGroupStoreFactory implements Factory<BoardRepository> {
  private final DatabaseModule module;

  /**
   * The Context is passed through unchanged to BoardRepositoryImpl.
   */
  private final Provider<Context> contextProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<UserSessionManager> userSessionManagerProvider;

  public ProvideGroupStoreFactory(
      DatabaseModule module,
      Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<UserSessionManager> userSessionManagerProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.apiServiceProvider = apiServiceProvider;
    this.userSessionManagerProvider = userSessionManagerProvider;
  }

  @Override
  public BoardRepository get() {
    return provideGroupStore(module, contextProvider.get(), apiServiceProvider.get(), userSessionManagerProvider.get());
  }

  public static ProvideGroupStoreFactory create(
      DatabaseModule module,
      Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<UserSessionManager> userSessionManagerProvider) {
    return new ProvideGroupStoreFactory(module, contextProvider, apiServiceProvider, userSessionManagerProvider);
  }

  public static BoardRepository provideGroupStore(DatabaseModule instance, Context context,
      ApiService apiService, UserSessionManager userSessionManager) {
    // checkNotNull turns a null return into a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.createGroupStore(context, apiService, userSessionManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
