package me.galmevan.app.base.mvp;

import app.chat.core.mvp.MvpPresenter;

public final class ModelBinder<T extends MvpPresenter<?>> implements dagger.MembersInjector<BaseMvpFragment<T>> {

  /**
   * Sets the fragment's presenter field directly, without going through a setter.
   */
  public static <T extends MvpPresenter<?>> void bind(final BaseMvpFragment<T> fragment, final T t) {
    fragment.presenter = t;
  }

}
