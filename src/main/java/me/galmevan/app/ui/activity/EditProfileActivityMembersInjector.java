/*
 * Puts the UserSessionManager from its provider into EditProfileActivity.userAccountHelper
 * whenever injectMembers runs. The field is written directly, so it cannot be private.
 */
package me.galmevan.app.ui.activity;

import dagger.MembersInjector;
import me.galmevan.core.util.UserSessionManager;

import javax.inject.Provider;

public final class EditProfileActivityMembersInjector implements MembersInjector<EditProfileActivity> {
    private final Provider<UserSessionManager> utilProvider;

    public EditProfileActivityMembersInjector(Provider<UserSessionManager> utilProvider) {
        this.utilProvider = utilProvider;
    }

    @Override
    public void injectMembers(EditProfileActivity instance) {
        injectUtil(instance, utilProvider.get());
    }

    public static void injectUtil(EditProfileActivity instance, UserSessionManager util) {
        instance.userAccountHelper = util;
    }
}
