/*
 * Writes a NotificationHelper into NotificationHandler.notificationHelper and a ChatSocketManager
 * into its chatManager field. Each provider is asked once per injectMembers call, the helper
 * first.
 */
package me.galmevan.app.service.handler;

import dagger.MembersInjector;
import app.message.processor.ChatSocketManager;
import me.galmevan.core.util.NotificationHelper;

import javax.inject.Provider;

public final class NotifierMembersInjector implements MembersInjector<NotificationHandler> {
    private final Provider<NotificationHelper> prefsProvider;

    /**
     * Named serviceProvider, but it supplies the ChatSocketManager that ends up in chatManager.
     */
    private final Provider<ChatSocketManager> serviceProvider;

    public NotifierMembersInjector(Provider<NotificationHelper> prefsProvider, Provider<ChatSocketManager> serviceProvider) {
        this.prefsProvider = prefsProvider;
        this.serviceProvider = serviceProvider;
    }

    @Override
    public void injectMembers(NotificationHandler instance) {
        injectPrefs(instance, prefsProvider.get());
        injectService(instance, serviceProvider.get());
    }

    public static void injectPrefs(NotificationHandler instance, NotificationHelper prefs) {
        instance.notificationHelper = prefs;
    }

    public static void injectService(NotificationHandler instance, ChatSocketManager service) {
        // Bare field write; a null from the provider is stored as is.
        instance.chatManager = service;
    }
}
