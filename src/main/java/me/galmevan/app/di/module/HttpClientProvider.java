/*
 * Dagger factory that yields a CallSignaling from VoipModule.provideClientManager. It holds
 * providers for a Context, the session manager, the ApiService, the imported SDK client and a
 * debug flag, and resolves all five on each get() call. The static provideCallSignaling receives
 * the resolved values, forwards them in the same order and rejects a null result. Construction
 * stores providers only, so no dependency is created until get() runs.
 */
package me.galmevan.app.di.module;

import android.content.Context;

import javax.inject.Provider;

import com.melbevex.sdk.client.MelbevexClient;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.galmevan.core.util.UserSessionManager;
import app.chat.core.voip.CallSignaling;
import app.network.di.ApiService;

public final class HttpClientProvider implements Factory<CallSignaling> {
    private final VoipModule module;

    private final Provider<Context> contextProvider;

    private final Provider<UserSessionManager> userSessionManagerProvider;

    private final Provider<ApiService> apiServiceProvider;

    private final Provider<MelbevexClient> melbevexClientProvider;

    /**
     * Boxed Boolean provider; when get() passes its value to the boolean parameter it is unboxed,
     * so a null from this provider throws NullPointerException before the module is called.
     */
    private final Provider<Boolean> isDebugProvider;

    public HttpClientProvider(VoipModule module, Provider<Context> contextProvider,
            Provider<UserSessionManager> userSessionManagerProvider,
            Provider<ApiService> apiServiceProvider,
            Provider<MelbevexClient> melbevexClientProvider,
            Provider<Boolean> isDebugProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.userSessionManagerProvider = userSessionManagerProvider;
        this.apiServiceProvider = apiServiceProvider;
        this.melbevexClientProvider = melbevexClientProvider;
        this.isDebugProvider = isDebugProvider;
    }

    @Override
    public CallSignaling get() {
        // Each call resolves all five providers again and calls the module again; nothing is
        // cached by this factory.
        return provideCallSignaling(module, contextProvider.get(), userSessionManagerProvider.get(), apiServiceProvider.get(), melbevexClientProvider.get(), isDebugProvider.get());
    }

    public static HttpClientProvider create(VoipModule module,
            Provider<Context> contextProvider,
            Provider<UserSessionManager> userSessionManagerProvider,
            Provider<ApiService> apiServiceProvider,
            Provider<MelbevexClient> melbevexClientProvider,
            Provider<Boolean> isDebugProvider) {
        return new HttpClientProvider(module, contextProvider, userSessionManagerProvider, apiServiceProvider, melbevexClientProvider, isDebugProvider);
    }

    public static CallSignaling provideCallSignaling(VoipModule instance, Context context,
            UserSessionManager userSessionManager, ApiService apiService,
            MelbevexClient melbevexClient, boolean isDebug) {
        // Argument order is context, userSessionManager, apiService, SDK client, isDebug; a null
        // from provideClientManager throws NullPointerException with this message.
        return Preconditions.checkNotNull(instance.provideClientManager(context, userSessionManager, apiService, melbevexClient, isDebug), "Cannot return null from a non-@Nullable @Provides method");
    }
}
