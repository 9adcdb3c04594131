/*
 * Turns a MessageRepository, a UserSessionManager, a MediaStorage and a username string into a
 * MessagePresenter. The static provideRepository does this by calling
 * ModuleComponent.provideMediaMessagePresenter. The result is checked for null, so a null
 * presenter shows up as a NullPointerException in get().
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import app.media.MediaStorage;
import me.galmevan.app.media.MessagePresenter;
import me.galmevan.core.database.repository.message.MessageRepository;
import me.galmevan.core.util.UserSessionManager;

import javax.inject.Provider;

/**
 * Builds a MessagePresenter through ModuleComponent.provideRepository on every get(). No
 * instance is kept between calls.
 */
public final class ProvideRepositoryFactory2 implements Factory<MessagePresenter> {
    private final ModuleComponent module;

    private final Provider<MessageRepository> databaseProvider;

    private final Provider<UserSessionManager> utilProvider;

    /**
     * Named settingsProvider, but it supplies the MediaStorage passed as the third argument.
     */
    private final Provider<MediaStorage> settingsProvider;

    /**
     * The username is read again on each get(), so each presenter receives whatever value the
     * provider returns at that moment, null included, since nothing here checks it.
     */
    private final Provider<String> usernameProvider;

    public ProvideRepositoryFactory2(ModuleComponent module,
                                     Provider<MessageRepository> databaseProvider,
                                     Provider<UserSessionManager> utilProvider,
                                     Provider<MediaStorage> settingsProvider,
                                     Provider<String> usernameProvider) {
        this.module = module;
        this.databaseProvider = databaseProvider;
        this.utilProvider = utilProvider;
        this.settingsProvider = settingsProvider;
        this.usernameProvider = usernameProvider;
    }

    @Override
    public MessagePresenter get() {
        // Providers are asked in parameter order: repository, session manager, media storage,
        // username.
        return provideRepository(module, databaseProvider.get(), utilProvider.get(), settingsProvider.get(), usernameProvider.get());
    }

    public static MessagePresenter provideRepository(ModuleComponent instance,
                                                     MessageRepository database,
                                                     UserSessionManager util,
                                                     MediaStorage settings,
                                                     String username) {
        // The module method called is provideMediaMessagePresenter; checkNotNull throws with this
        // message if it returns null.
        return Preconditions.checkNotNull(instance.provideMediaMessagePresenter(database, util, settings, username), "Cannot return null from a non-@Nullable @Provides method");
    }
}
