/*
 * Fills a CallDependencies object with a NotificationHelper, a CallSignaling and a ChatSession,
 * asking the three providers once each, in that order, on every injectMembers call. Each static
 * setter is a bare field write with no null check, so whatever a provider returns, null included,
 * is stored as is.
 */
package me.galmevan.app.service.voip;

import dagger.MembersInjector;
import app.chat.core.voip.CallSignaling;
import app.chat.core.voip.ChatSession;
import me.galmevan.core.util.NotificationHelper;

import javax.inject.Provider;

public final class VoipMembersInjector implements MembersInjector<CallDependencies> {
    private final Provider<NotificationHelper> prefsProvider;

    private final Provider<CallSignaling> callSessionProvider;

    /**
     * Named voxCallManagerProvider; it supplies a ChatSession, the same type CallMembersInjector
     * stores in chatSession.
     */
    private final Provider<ChatSession> voxCallManagerProvider;

    public VoipMembersInjector(Provider<NotificationHelper> prefsProvider,
                               Provider<CallSignaling> callSessionProvider,
                               Provider<ChatSession> voxCallManagerProvider) {
        this.prefsProvider = prefsProvider;
        this.callSessionProvider = callSessionProvider;
        this.voxCallManagerProvider = voxCallManagerProvider;
    }

    @Override
    public void injectMembers(CallDependencies instance) {
        injectPrefs(instance, prefsProvider.get());
        injectCallSession(instance, callSessionProvider.get());
        injectVoxCallManager(instance, voxCallManagerProvider.get());
    }

    public static void injectPrefs(CallDependencies instance, NotificationHelper prefs) {
        instance.notificationHelper = prefs;
    }

    public static void injectCallSession(CallDependencies instance, CallSignaling callSession) {
        instance.callSignaling = callSession;
    }

    public static void injectVoxCallManager(CallDependencies instance, ChatSession voxCallManager) {
        // The ChatSession is written to the field named voxCallManager.
        instance.voxCallManager = voxCallManager;
    }
}
