package me.galmevan.app.chatsetting;

import android.util.Pair;

import app.chat.ChatScreen;

import me.galmevan.core.database.model.Setting;

public interface ProfileView extends ChatScreen {

    void clearForm();
    void showSaveSuccess();
    /**
     * Receives a Pair of two Strings; which element is which is set by the caller.
     */
    void showNameChange(Pair<String, String> user);
    void showSettingsUpdate(Setting setting);
    void showLastSeen(long lastSeen);


    /**
     * The socket was closed after a logout: the wait for it is over, so the progress shown while
     * logging out goes away.
     */
    default void onConnectionClosed() {
        hideLoading();
    }
}
