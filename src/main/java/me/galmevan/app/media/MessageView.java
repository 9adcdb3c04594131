package me.galmevan.app.media;

import android.content.Context;

import app.chat.ChatScreen;

import me.galmevan.core.database.model.Message;

public interface MessageView extends ChatScreen {

    void showMessage(Message message);

    /**
     * Clearing the composer is its own call, not part of showMessage.
     */
    void clearComposer();

    /**
     * The screen's context, for the paths of its media files: a screen that is an activity is
     * its own context.
     */
    default android.content.Context getContext() {
        return (android.content.Context) this;
    }

}
