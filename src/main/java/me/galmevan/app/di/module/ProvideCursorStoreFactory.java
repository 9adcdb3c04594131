/*
 * Supplies the ConversationRepository by resolving a Context, an ApiService and a
 * UserSessionManager and passing them to DatabaseModule.createCursorStore, which builds a
 * ThreadRepositoryImpl. The factory holds the module and three providers and nothing else, so
 * every get() returns whatever createCursorStore returns for that call.
 */
package me.galmevan.app.di.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import me.galmevan.core.database.repository.conversation.ConversationRepository;
import me.galmevan.core.util.UserSessionManager;
import app.network.di.ApiService;

public final class ProvideCursorStoreFactory implements Factory<ConversationRepository> {
  /**
   * The module is used as a plain object here. DatabaseModule has no fields, so any instance gives
   * the same result.
   */
  private final DatabaseModule module;

  private final Provider<Context> contextProvider;

  private final Provider<ApiService> apiServiceProvider;

  private final Provider<UserSessionManager> userSessionManagerProvider;

  public ProvideCursorStoreFactory(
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
  public ConversationRepository get() {
    return provideCursorStore(module, contextProvider.get(), apiServiceProvider.get(), userSessionManagerProvider.get());
  }

  public static ProvideCursorStoreFactory create(
      DatabaseModule module,
      Provider<Context> contextProvider,
      Provider<ApiService> apiServiceProvider,
      Provider<UserSessionManager> userSessionManagerProvider) {
    return new ProvideCursorStoreFactory(module, contextProvider, apiServiceProvider, userSessionManagerProvider);
  }

  public static ConversationRepository provideCursorStore(DatabaseModule instance, Context context,
      ApiService apiService, UserSessionManager userSessionManager) {
    // If createCursorStore returned null, checkNotNull would throw NullPointerException with this
    // message instead of passing null on.
    return Preconditions.checkNotNull(instance.createCursorStore(context, apiService, userSessionManager), "Cannot return null from a non-@Nullable @Provides method");
  }
}
