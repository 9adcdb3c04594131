package me.galmevan.app.board.cast;

import app.chat.Presenter;

/**
 * Presenter for the info screen, bound to an InfoView through Presenter.
 */
public interface InfoPresenter extends Presenter<InfoView> {
    void loadInfo();

    void refreshInfo();

    void openSettings();

    void exitBoard();
}
