package me.galmevan.app.c.board;

import app.chat.ChatScreen;

import me.galmevan.core.network.model.response.LoginResponse;

public interface CastView extends ChatScreen {

    void showCastError(String failedCastStatus);

    void onLoggedIn(LoginResponse loginResponse);

    void onCastSaved();

    /**
     * Takes no detail, unlike showCastError, which receives a status String.
     */
    void onUploadFailed();

    /**
     * Enables the screen's submit action while the typed name is valid: the toolbar action.
     */
    default void setSubmitEnabled(boolean isEnabled) {
        setActionEnabled(isEnabled);
    }

    /**
     * The count of characters left for the name; it goes to the name counter, where showCastError
     * writes.
     */
    default void showRemainingCharacters(String remaining) {
        showCastError(remaining);
    }

    /**
     * A board's profile was saved: the screen reports it the way onUploadFailed does (the board
     * profile message) and closes.
     */
    default void onBoardUpdated() {
        onUploadFailed();
    }
}
