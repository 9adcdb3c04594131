/*
 * Builds a ConferencePresenter from a CallSignaling, a ChatSession, a UserDao, a
 * UserSessionManager and a login flag by calling ModuleComponent.provideConferencePresenter
 * through the static providePresenter, which rejects a null result. The class has no static create
 * method, so instances come only from its constructor.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import app.chat.core.voip.CallSignaling;
import app.chat.core.voip.ChatSession;
import me.galmevan.app.call.presenter.ConferencePresenter;
import me.galmevan.core.database.dao2.UserDao;
import me.galmevan.core.util.UserSessionManager;

import javax.inject.Provider;

/**
 * Supplies a ConferencePresenter by asking ModuleComponent every time get() runs. Nothing is
 * cached here, so any sharing depends on the providers passed in.
 */
public final class ProvidePresenterFactory2 implements Factory<ConferencePresenter> {
    private final ModuleComponent module;

    private final Provider<ChatSession> callManagerProvider;

    private final Provider<CallSignaling> sessionProvider;

    private final Provider<UserDao> databaseProvider;

    private final Provider<UserSessionManager> utilProvider;

    /**
     * Boxed flag; get() unboxes it for providePresenter, so a provider that returns null throws a
     * NullPointerException before the module is called.
     */
    private final Provider<Boolean> loggedInProvider;

    public ProvidePresenterFactory2(ModuleComponent module,
                                    Provider<ChatSession> callManagerProvider,
                                    Provider<CallSignaling> sessionProvider,
                                    Provider<UserDao> databaseProvider,
                                    Provider<UserSessionManager> utilProvider,
                                    Provider<Boolean> loggedInProvider) {
        this.module = module;
        this.callManagerProvider = callManagerProvider;
        this.sessionProvider = sessionProvider;
        this.databaseProvider = databaseProvider;
        this.utilProvider = utilProvider;
        this.loggedInProvider = loggedInProvider;
    }

    @Override
    public ConferencePresenter get() {
        // The constructor takes the call manager before the session, but providePresenter takes
        // the session first, so the order is swapped here and sessionProvider is asked before
        // callManagerProvider.
        return providePresenter(module, sessionProvider.get(), callManagerProvider.get(), databaseProvider.get(), utilProvider.get(), loggedInProvider.get());
    }

    public static ConferencePresenter providePresenter(ModuleComponent instance,
                                                       CallSignaling session,
                                                       ChatSession callManager,
                                                       UserDao database,
                                                       UserSessionManager util,
                                                       boolean loggedIn) {
        // A null presenter from the module becomes a NullPointerException with this message.
        return Preconditions.checkNotNull(instance.provideConferencePresenter(session, callManager, database, util, loggedIn), "Cannot return null from a non-@Nullable @Provides method");
    }
}
