/*
 * get() resolves the context and the boxed debug flag, then the static provideVoipClient calls the
 * module and rejects a null client. create() is a plain constructor shortcut, and no client is
 * kept between calls.
 */
package me.galmevan.app.di.module;

import android.content.Context;

import com.melbevex.sdk.client.MelbevexClient;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Supplies the MelbevexClient instance from VoipModule.provideVoxClient, passing the context and a debug
 * flag.
 */
public final class VoipClientProviderFactory implements Factory<MelbevexClient> {
    private final VoipModule module;

    private final Provider<Context> contextProvider;

    /**
     * Boxed flag; unboxing it for provideVoipClient throws a NullPointerException if the provider
     * returns null.
     */
    private final Provider<Boolean> debugFlagProvider;

    public VoipClientProviderFactory(VoipModule module,
                                     Provider<Context> contextProvider,
                                     Provider<Boolean> debugFlagProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.debugFlagProvider = debugFlagProvider;
    }

    @Override
    public MelbevexClient get() {
        // The context is resolved before the flag, in argument order.
        return provideVoipClient(module, contextProvider.get(), debugFlagProvider.get());
    }

    public static VoipClientProviderFactory create(VoipModule module,
                                                   Provider<Context> contextProvider,
                                                   Provider<Boolean> debugFlagProvider) {
        return new VoipClientProviderFactory(module, contextProvider, debugFlagProvider);
    }

    public static MelbevexClient provideVoipClient(VoipModule instance, Context context, boolean debugFlag) {
        // A null client from provideVoxClient becomes a NullPointerException carrying this
        // message.
        return Preconditions.checkNotNull(instance.provideVoxClient(context, debugFlag), "Cannot return null from a non-@Nullable @Provides method");
    }
}
