/*
 * Gets an AppsPresenter from ModuleComponent.provideAppsPresenter using the user session and the
 * app repository, and refuses a null result through checkNotNull. Only the static method yields a
 * value, because get() throws.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.galmevan.app.apps.AppsPresenter;
import me.galmevan.core.database.repository.app.AppRepository;
import me.galmevan.core.util.UserSessionManager;

public final class TranslationRepositoryFactory implements Factory<AppsPresenter> {
  public static AppsPresenter provideTranslationRepository(ModuleComponent instance,
      UserSessionManager userSession, AppRepository repository) {
    return Preconditions.checkNotNull(instance.provideAppsPresenter(userSession, repository), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public AppsPresenter get() {
    throw new UnsupportedOperationException();
  }
}
