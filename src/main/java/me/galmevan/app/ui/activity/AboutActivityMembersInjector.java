/*
 * Stores the UserSessionManager from its provider in AboutActivity.userAccountHelper each time
 * injectMembers runs. The field is assigned directly, so it must stay reachable from this package.
 */
package me.galmevan.app.ui.activity;

import dagger.MembersInjector;
import me.galmevan.core.util.UserSessionManager;

import javax.inject.Provider;

public final class AboutActivityMembersInjector implements MembersInjector<AboutActivity> {
    private final Provider<UserSessionManager> utilProvider;

    public AboutActivityMembersInjector(Provider<UserSessionManager> utilProvider) {
        this.utilProvider = utilProvider;
    }

    @Override
    public void injectMembers(AboutActivity instance) {
        injectUtil(instance, utilProvider.get());
    }

    public static void injectUtil(AboutActivity instance, UserSessionManager util) {
        instance.userAccountHelper = util;
    }
}
