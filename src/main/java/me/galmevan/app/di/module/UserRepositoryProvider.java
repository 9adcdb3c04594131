/*
 * Builds a ContactPickerPresenter from a single TeamMemberRepository through
 * ModuleComponent.provideContactPickerPresenter; the factory holds nothing, so get() is
 * unsupported.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.galmevan.app.threads.contacts.picker.ContactPickerPresenter;
import me.galmevan.core.database.team.TeamMemberRepository;

public final class UserRepositoryProvider implements Factory<ContactPickerPresenter> {
    // This factory is only used through its static provision method.
    @Override
    public ContactPickerPresenter get() {
        throw new UnsupportedOperationException();
    }

    public static ContactPickerPresenter provideContactPickerPresenter(ModuleComponent instance,
            TeamMemberRepository teamMemberRepository) {
        // Only the returned presenter is tested; null throws NullPointerException with this
        // message.
        return Preconditions.checkNotNull(instance.provideContactPickerPresenter(teamMemberRepository), "Cannot return null from a non-@Nullable @Provides method");
    }
}
