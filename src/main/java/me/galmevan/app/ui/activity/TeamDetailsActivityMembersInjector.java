/*
 * Sets TeamDetailsActivity.userAccountHelper to the UserSessionManager from its provider on every
 * injectMembers call. The static injectUtil does the same field write with a value the caller
 * supplies.
 */
package me.galmevan.app.ui.activity;

import dagger.MembersInjector;
import me.galmevan.core.util.UserSessionManager;

import javax.inject.Provider;

public final class TeamDetailsActivityMembersInjector implements MembersInjector<TeamDetailsActivity> {
    private final Provider<UserSessionManager> utilProvider;

    public TeamDetailsActivityMembersInjector(Provider<UserSessionManager> utilProvider) {
        this.utilProvider = utilProvider;
    }

    @Override
    public void injectMembers(TeamDetailsActivity instance) {
        injectUtil(instance, utilProvider.get());
    }

    public static void injectUtil(TeamDetailsActivity instance, UserSessionManager util) {
        instance.userAccountHelper = util;
    }
}
