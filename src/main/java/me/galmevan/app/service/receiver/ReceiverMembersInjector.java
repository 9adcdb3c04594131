/*
 * Sets WebSocketHolder.webSocketConnection to the ChatSocketManager from its provider on each
 * injectMembers call. The static injectNotifier does the same field write when the value is
 * already known.
 */
package me.galmevan.app.service.receiver;

import dagger.MembersInjector;
import app.message.processor.ChatSocketManager;

import javax.inject.Provider;

public final class ReceiverMembersInjector implements MembersInjector<WebSocketHolder> {
    private final Provider<ChatSocketManager> notifierProvider;

    public ReceiverMembersInjector(Provider<ChatSocketManager> notifierProvider) {
        this.notifierProvider = notifierProvider;
    }

    @Override
    public void injectMembers(WebSocketHolder instance) {
        injectNotifier(instance, notifierProvider.get());
    }

    public static void injectNotifier(WebSocketHolder instance, ChatSocketManager notifier) {
        instance.webSocketConnection = notifier;
    }
}
