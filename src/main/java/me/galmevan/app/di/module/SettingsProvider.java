/*
 * Builds a SettingsPresenter from a SettingRepository and a NotificationHelper through
 * ModuleComponent.provideSettingsPresenter; with no stored dependencies, get() is unsupported.
 */
package me.galmevan.app.di.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import me.galmevan.app.chatsetting.SettingsPresenter;
import me.galmevan.core.database.repository.setting.SettingRepository;
import me.galmevan.core.util.NotificationHelper;

public final class SettingsProvider implements Factory<SettingsPresenter> {
    // This factory is only used through its static provision method.
    @Override
    public SettingsPresenter get() {
        throw new UnsupportedOperationException();
    }

    public static SettingsPresenter provideSettingsPresenter(ModuleComponent instance,
            SettingRepository settingRepository, NotificationHelper notificationHelper) {
        // Only the component's return value is null-checked; a null throws NullPointerException
        // with this message.
        return Preconditions.checkNotNull(instance.provideSettingsPresenter(settingRepository, notificationHelper), "Cannot return null from a non-@Nullable @Provides method");
    }
}
