/*
 * Screen contract that renders a single Setting object.
 */
package me.galmevan.app.chatsetting;

import app.chat.ChatScreen;

import me.galmevan.core.database.model.Setting;

public interface SettingsView extends ChatScreen {

    void showSettings(Setting setting);

}
