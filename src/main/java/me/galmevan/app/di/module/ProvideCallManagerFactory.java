/*
 * Produces a ChatSession by resolving a Context, a MelbevexClient, a UserDao, a UserSessionManager
 * and an ApiService and passing them to VoipModule.provideCallManager. get() goes through the
 * static provideCallManager, which rejects a null result, and create() is a plain constructor
 * shortcut. Each get() calls the module method again, so whether sessions are shared depends on
 * the module and the providers.
 */
package me.galmevan.app.di.module;

import android.content.Context;

import com.melbevex.sdk.client.MelbevexClient;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import app.chat.core.voip.ChatSession;
import app.network.di.ApiService;
import me.galmevan.core.database.dao2.UserDao;
import me.galmevan.core.util.UserSessionManager;

import javax.inject.Provider;

public final class ProvideCallManagerFactory implements Factory<ChatSession> {
    private final VoipModule module;

    private final Provider<Context> contextProvider;

    /**
     * Supplies the MelbevexClient; VoipClientProviderFactory is one factory in this document that
     * builds that type.
     */
    private final Provider<MelbevexClient> voxClientProvider;

    /**
     * Named databaseProvider, but it supplies a UserDao, the third argument to the module.
     */
    private final Provider<UserDao> databaseProvider;

    private final Provider<UserSessionManager> utilProvider;

    private final Provider<ApiService> settingsProvider;

    public ProvideCallManagerFactory(VoipModule module,
                                     Provider<Context> contextProvider,
                                     Provider<MelbevexClient> voxClientProvider,
                                     Provider<UserDao> databaseProvider,
                                     Provider<UserSessionManager> utilProvider,
                                     Provider<ApiService> settingsProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.voxClientProvider = voxClientProvider;
        this.databaseProvider = databaseProvider;
        this.utilProvider = utilProvider;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public ChatSession get() {
        // Arguments are evaluated left to right, so the context is resolved first and the
        // ApiService last, in the same order as the module's parameters.
        return provideCallManager(module, contextProvider.get(), voxClientProvider.get(), databaseProvider.get(), utilProvider.get(), settingsProvider.get());
    }

    public static ProvideCallManagerFactory create(VoipModule module,
                                                   Provider<Context> contextProvider,
                                                   Provider<MelbevexClient> voxClientProvider,
                                                   Provider<UserDao> databaseProvider,
                                                   Provider<UserSessionManager> utilProvider,
                                                   Provider<ApiService> settingsProvider) {
        return new ProvideCallManagerFactory(module, contextProvider, voxClientProvider, databaseProvider, utilProvider, settingsProvider);
    }

    public static ChatSession provideCallManager(VoipModule instance,
                                                 Context context,
                                                 MelbevexClient voxClient,
                                                 UserDao database,
                                                 UserSessionManager util,
                                                 ApiService settings) {
        // If the module returns null, checkNotNull throws a NullPointerException with this message
        // instead of returning it.
        return Preconditions.checkNotNull(instance.provideCallManager(context, voxClient, database, util, settings), "Cannot return null from a non-@Nullable @Provides method");
    }
}
