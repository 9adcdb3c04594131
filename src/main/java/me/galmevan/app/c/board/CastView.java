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
}
