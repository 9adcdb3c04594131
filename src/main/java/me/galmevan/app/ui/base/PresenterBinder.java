package me.galmevan.app.ui.base;

import app.chat.core.mvp.MvpPresenter;

public final class PresenterBinder<T extends MvpPresenter<?>>
        implements dagger.MembersInjector<BaseActivity<T>> {

    /**
     * Hands the presenter to the activity through its setter.
     */
    public static <T extends MvpPresenter<?>> void attach(
            final BaseActivity<T> target, final T t) {
        target.setPresenter(t);
    }

}
