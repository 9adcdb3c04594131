/*
 * Assigns a ChatSession and then a CallSignaling to a MelbevexHandler, asking each provider once
 * per injectMembers call. The static setters only write the field: they do not check for null, and
 * a second injection overwrites the earlier values.
 */
package me.galmevan.app.service.handler;

import dagger.MembersInjector;
import app.chat.core.voip.CallSignaling;
import app.chat.core.voip.ChatSession;

import javax.inject.Provider;

/**
 * Injects MelbevexHandler's chatSession and callSignaling fields by direct assignment, so both
 * must stay visible to this package.
 */
public final class CallMembersInjector implements MembersInjector<MelbevexHandler> {
    private final Provider<ChatSession> callManagerProvider;

    private final Provider<CallSignaling> callSessionProvider;

    public CallMembersInjector(Provider<ChatSession> callManagerProvider,
                               Provider<CallSignaling> callSessionProvider) {
        this.callManagerProvider = callManagerProvider;
        this.callSessionProvider = callSessionProvider;
    }

    @Override
    public void injectMembers(MelbevexHandler instance) {
        // The call manager is resolved and stored before the call session, following the statement
        // order.
        injectCallManager(instance, callManagerProvider.get());
        injectCallSession(instance, callSessionProvider.get());
    }

    public static void injectCallManager(MelbevexHandler instance, ChatSession callManager) {
        instance.chatSession = callManager;
    }

    public static void injectCallSession(MelbevexHandler instance, CallSignaling callSession) {
        instance.callSignaling = callSession;
    }
}
