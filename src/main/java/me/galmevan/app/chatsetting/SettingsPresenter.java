/*
 * Presenter contract for settings. It saves an avatar from a Uri under an id, toggles
 * notifications and whether the profile is public, and reads or resets the Setting.
 */
package me.galmevan.app.chatsetting;

import android.net.Uri;

import app.chat.Presenter;

import me.galmevan.core.database.model.Setting;

public interface SettingsPresenter extends Presenter<SettingsView> {

    void saveAvatar(String cvId, Uri path);

    void setNotificationsEnabled(boolean isEnabled);

    void setProfilePublic(boolean isPublic);

    Setting getSetting();

    void resetSettings();

}
