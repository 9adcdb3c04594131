/*
 * Dagger members injector for BaseActivity: injectMembers takes a presenter from its provider and
 * hands it to the activity's setPresenter instead of writing a field, so whatever setPresenter
 * does runs during injection.
 */
package me.galmevan.app.ui.base;

import app.chat.Presenter;

import javax.inject.Provider;

public final class PresenterBinder<T extends Presenter<?>>
        implements dagger.MembersInjector<BaseActivity<T>> {

    private final Provider<T> presenterProvider;

    public PresenterBinder(Provider<T> presenterProvider) {
        this.presenterProvider = presenterProvider;
    }

    @Override
    public void injectMembers(BaseActivity<T> instance) {
        attach(instance, presenterProvider.get());
    }

    public static <T extends Presenter<?>> void attach(
            final BaseActivity<T> target, final T t) {
        target.setPresenter(t);
    }

}
