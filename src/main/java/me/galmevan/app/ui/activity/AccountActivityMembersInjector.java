/*
 * Assigns the provider's UserSessionManager to AccountActivity.userAccountHelper on each
 * injectMembers call. There is no null check, and a repeat call overwrites the field.
 */
package me.galmevan.app.ui.activity;

import dagger.MembersInjector;
import me.galmevan.core.util.UserSessionManager;

import javax.inject.Provider;

public final class AccountActivityMembersInjector implements MembersInjector<AccountActivity> {
    private final Provider<UserSessionManager> utilProvider;

    public AccountActivityMembersInjector(Provider<UserSessionManager> utilProvider) {
        this.utilProvider = utilProvider;
    }

    @Override
    public void injectMembers(AccountActivity instance) {
        injectUtil(instance, utilProvider.get());
    }

    public static void injectUtil(AccountActivity instance, UserSessionManager util) {
        instance.userAccountHelper = util;
    }
}
