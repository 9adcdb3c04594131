/*
 * Dagger members injector for BaseMvpFragment: injectMembers takes a presenter from its provider
 * and passes it to the static bind, which writes the fragment's presenter field directly without
 * going through a setter.
 */
package me.galmevan.app.base.mvp;

import app.chat.Presenter;

import javax.inject.Provider;

public final class ModelBinder<T extends Presenter<?>> implements dagger.MembersInjector<BaseMvpFragment<T>> {

  private final Provider<T> presenterProvider;

  public ModelBinder(Provider<T> presenterProvider) {
    this.presenterProvider = presenterProvider;
  }

  @Override
  public void injectMembers(BaseMvpFragment<T> instance) {
    bind(instance, presenterProvider.get());
  }

  public static <T extends Presenter<?>> void bind(final BaseMvpFragment<T> fragment, final T t) {
    fragment.presenter = t;
  }

}
