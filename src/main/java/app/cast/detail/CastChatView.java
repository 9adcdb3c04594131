package app.cast.detail;

import app.chat.ChatScreen;

/**
 * Adds loading and error states to the chat screen contract.
 */
public interface CastChatView extends ChatScreen {
    void showLoading();

    void hideLoading();

    void showError();

    /** Shows the actions only the cast's admin has. */
    void setupOwnerActions();

    /** Shows the cast's name, picture and counts. */
    void bindCastHeader();

    /** Leaves the screen for the main screen once the cast is gone. */
    void navigateToMain();

    /** The cast's admin changed. */
    default void onAdminChanged() {
        setupOwnerActions();
    }

    /** The cast's details changed. */
    default void updateCastDetails() {
        bindCastHeader();
    }

    /** The cast was deleted or left. */
    default void onCastRemoved() {
        navigateToMain();
    }
}
