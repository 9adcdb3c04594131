/*
 * Creates a CastPresenter by handing six dependencies, from the ApiService through the UserDao, to
 * ModuleComponent.provideCastPresenter and rejecting a null result with a NullPointerException.
 * The class stores no providers, so the static method is its only entry point that returns a
 * presenter.
 */
package me.galmevan.app.di.module;

import app.network.di.ApiService;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.galmevan.app.c.board.CastPresenter;
import me.galmevan.core.database.board.BoardRepository;
import me.galmevan.core.database.cast.CastService;
import me.galmevan.core.database.dao2.UserDao;
import me.galmevan.core.database.repository.conversation.ConversationRepository;
import me.galmevan.core.util.UserSessionManager;

public final class WidgetRepositoryFactory implements Factory<CastPresenter> {
  public static CastPresenter provideWidgetRepository(ModuleComponent instance,
      ApiService apiService, UserSessionManager userSession, ConversationRepository repository,
      BoardRepository board, CastService service, UserDao userDao) {
    return Preconditions.checkNotNull(instance.provideCastPresenter(apiService, userSession, repository, board, service, userDao), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public CastPresenter get() {
    // Throws UnsupportedOperationException on each call, since no inputs are kept to build a
    // CastPresenter from.
    throw new UnsupportedOperationException();
  }
}
