/*
 * Injects a UserSessionManager, a PreferenceStore and an ApiService into a
 * MessagingServiceContainer, asking the providers in that order on every injectMembers call. Field
 * and setter names map as follows: injectUtil stores the session manager in preferences,
 * injectRepo stores the PreferenceStore in database, and injectSettings stores the ApiService in
 * apiService.
 */
package me.galmevan.app.service.handler;

import dagger.MembersInjector;
import app.network.di.ApiService;
import me.galmevan.core.database.PreferenceStore;
import me.galmevan.core.util.UserSessionManager;

import javax.inject.Provider;

/**
 * Injects MessagingServiceContainer by writing its preferences, database and
 * apiService fields directly, so those fields must not be private.
 */
public final class TaskMembersInjector implements MembersInjector<MessagingServiceContainer> {
    private final Provider<UserSessionManager> utilProvider;

    /**
     * Supplies the PreferenceStore; despite the target field's name, no repository type is
     * involved.
     */
    private final Provider<PreferenceStore> repoProvider;

    private final Provider<ApiService> settingsProvider;

    public TaskMembersInjector(Provider<UserSessionManager> utilProvider,
                               Provider<PreferenceStore> repoProvider,
                               Provider<ApiService> settingsProvider) {
        this.utilProvider = utilProvider;
        this.repoProvider = repoProvider;
        this.settingsProvider = settingsProvider;
    }

    @Override
    public void injectMembers(MessagingServiceContainer instance) {
        injectUtil(instance, utilProvider.get());
        injectRepo(instance, repoProvider.get());
        // The ApiService is resolved last, so if an earlier provider throws, apiService is left
        // unset.
        injectSettings(instance, settingsProvider.get());
    }

    public static void injectUtil(MessagingServiceContainer instance, UserSessionManager util) {
        instance.preferences = util;
    }

    public static void injectRepo(MessagingServiceContainer instance, PreferenceStore repo) {
        instance.database = repo;
    }

    public static void injectSettings(MessagingServiceContainer instance, ApiService settings) {
        instance.apiService = settings;
    }
}
