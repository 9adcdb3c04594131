/*
 * Screen contract that enables or disables an item by its position and shows an error string.
 */
package me.galmevan.app.chatsetting;

import app.chat.ChatScreen;

public interface SettingsItemView extends ChatScreen {

    void setItemEnabled(int pos, boolean isEnabled);

    void showItemError(String error);
}
