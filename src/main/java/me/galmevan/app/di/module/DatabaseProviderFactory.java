/*
 * Supplies a MessageRepository by taking seven values from their providers and passing them, with
 * the DatabaseModule, to DatabaseModule.createFileStore. get() goes through the static
 * provideDatabase, which checks the module's result for null. create() only calls the constructor.
 * Nothing is cached, so every get() asks each provider again and runs createFileStore again; any
 * single shared instance has to come from the providers or from something wrapping this factory.
 */
package me.galmevan.app.di.module;

import android.content.Context;
import android.content.res.Resources;

import com.liulishuo.okdownload.DownloadSerialQueue;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import app.media.MediaStorage;
import app.network.di.ApiService;
import me.galmevan.core.database.repository.message.MessageRepository;
import me.galmevan.core.util.NotificationHelper;
import me.galmevan.core.util.UserSessionManager;

import javax.inject.Provider;

public final class DatabaseProviderFactory implements Factory<MessageRepository> {
    /**
     * Module whose createFileStore builds the repository; it is called once per get().
     */
    private final DatabaseModule module;

    private final Provider<Context> contextProvider;

    /**
     * Named settingsProvider, but it supplies the ApiService passed as the third argument to
     * createFileStore.
     */
    private final Provider<ApiService> settingsProvider;

    /**
     * Named prefsProvider, but it supplies the NotificationHelper passed as the fourth argument.
     */
    private final Provider<NotificationHelper> prefsProvider;

    private final Provider<UserSessionManager> utilProvider;

    private final Provider<MediaStorage> callFactoryProvider;

    /**
     * Supplies the DownloadSerialQueue passed as the sixth argument; the same queue type is also
     * injected into DownloadService elsewhere in this document.
     */
    private final Provider<DownloadSerialQueue> downloadManagerProvider;

    private final Provider<Resources> resourcesProvider;

    public DatabaseProviderFactory(DatabaseModule module,
                                   Provider<Context> contextProvider,
                                   Provider<ApiService> settingsProvider,
                                   Provider<NotificationHelper> prefsProvider,
                                   Provider<UserSessionManager> utilProvider,
                                   Provider<MediaStorage> callFactoryProvider,
                                   Provider<DownloadSerialQueue> downloadManagerProvider,
                                   Provider<Resources> resourcesProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
        this.prefsProvider = prefsProvider;
        this.utilProvider = utilProvider;
        this.callFactoryProvider = callFactoryProvider;
        this.downloadManagerProvider = downloadManagerProvider;
        this.resourcesProvider = resourcesProvider;
    }

    @Override
    public MessageRepository get() {
        // Java evaluates arguments left to right, so the providers are asked in this fixed order,
        // from context to resources; if one throws, the later providers are never asked and
        // createFileStore is not called.
        return provideDatabase(module, contextProvider.get(), settingsProvider.get(), prefsProvider.get(), utilProvider.get(), callFactoryProvider.get(), downloadManagerProvider.get(), resourcesProvider.get());
    }

    /**
     * Static shortcut that returns a new factory; it keeps nothing between calls.
     */
    public static DatabaseProviderFactory create(DatabaseModule module,
                                                 Provider<Context> contextProvider,
                                                 Provider<ApiService> settingsProvider,
                                                 Provider<NotificationHelper> prefsProvider,
                                                 Provider<UserSessionManager> utilProvider,
                                                 Provider<MediaStorage> callFactoryProvider,
                                                 Provider<DownloadSerialQueue> downloadManagerProvider,
                                                 Provider<Resources> resourcesProvider) {
        return new DatabaseProviderFactory(module, contextProvider, settingsProvider, prefsProvider, utilProvider, callFactoryProvider, downloadManagerProvider, resourcesProvider);
    }

    /**
     * Static, so code that already holds resolved values can build the repository without a
     * factory or providers.
     */
    public static MessageRepository provideDatabase(DatabaseModule instance,
                                                    Context context,
                                                    ApiService settings,
                                                    NotificationHelper prefs,
                                                    UserSessionManager util,
                                                    MediaStorage callFactory,
                                                    DownloadSerialQueue downloadManager,
                                                    Resources resources) {
        // checkNotNull throws a NullPointerException carrying this message if createFileStore
        // returns null, so a null repository fails here and is never handed on.
        return Preconditions.checkNotNull(instance.createFileStore(context, settings, prefs, util, callFactory, downloadManager, resources), "Cannot return null from a non-@Nullable @Provides method");
    }
}
